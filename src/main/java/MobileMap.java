import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet holding the map data read from str.map and the cityN.map files, and the two font sizes
 * kept in the "Settings" record store.
 */
public class MobileMap extends MIDlet {

	public int cityCount;
	public int metroCount;
	public int objectCount;
	public int[] objectIndices;//indeksi na obektite
	public int[] metroIndices;//indeksi na metrostanciite
	public Street[] streets;// ulici
	public Segment[][][] segmentGrid;//segmenti soodvetni za sekoja kelija od mrezhata 8x8
	public static final Command exitCommand = new Command("Выход", Command.BACK,2),
	backCommand = new Command("Назад", Command.BACK, 2),
	searchCommand = new Command("Поиск", Command.SCREEN, 1),
	objectsCommand = new Command("Объекты", Command.SCREEN, 1),
	selectCommand = new Command("Выбрать", Command.SCREEN, 1),
	settingsCommand = new Command("Настройки", Command.SCREEN, 1),
	saveCommand = new Command("Сохранить", Command.SCREEN, 1),
	generalPlanCommand = new Command("Общий план", Command.SCREEN, 2),
	helpCommand = new Command("Помощь", Command.SCREEN, 3),
	aboutCommand = new Command("О программе", Command.SCREEN, 4);
public int[] citySegmentCounts;// broevi za segmenti
	//shto pripagjaat na sekoj city
public byte streetFontSize;//golemina na fontovi za ulici
public byte objectFontSize;//golemina na fontovi za obekti
/**
 * Lowercases only the basic Cyrillic capitals А..Я by adding 0x20, e.g. 'А' U+0410 becomes 'а'
 * U+0430. Other characters pass unchanged. Street names and search prefixes both go through this
 * so that they compare alike.
 */
public static  String toLowerCaseCyrillic(String text)
	{
		char[] p = text.toCharArray();
		for (int n = 0; n < p.length; n++)
			if (p[n] >= 'А' && p[n] <= 'Я')
				p[n] += 0x20;
		return String.valueOf(p);
	}
	// Binarno prebaruvanje vo nizata od ulici: go vrakja prviot indeks
	// chie ime ne e pomalo od dadeniot prefiks
	public final int findStreetIndex(String streetPrefix)
	{
		int i = 0, h = streets.length, n;
		while (i < h)
			if (streetPrefix.compareTo(streets[n = (i+h)/2].name) > 0)
				i = n+1;
			else
				h = n ;
		return h;
	}

	public void destroyApp(boolean unconditional){};
	public void pauseApp(){};
	public void startApp()
	{
		new MapCanvas(this);
	}

	/**
	 * Record 1 holds streetFontSize and record 2 objectFontSize. Adding them in this order relies
	 * on a fresh store numbering them 1 and 2. Errors are only printed, and the result is always
	 * 1.
	 */
	public final int saveSettings()
	{
		try
		{
			byte[] data = new byte[1];
			RecordStore rs = RecordStore.openRecordStore("Settings", true);
			try
			{
				data[0] = streetFontSize;
				if (rs.getNumRecords() >= 1)
					rs.setRecord(1, data, 0, data.length);
				else
					rs.addRecord(data, 0, data.length);
				data[0] = objectFontSize;
				if (rs.getNumRecords() >= 2)
					rs.setRecord(2, data, 0, data.length);
				else
					rs.addRecord(data, 0, data.length);
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception er)
		{
			er.printStackTrace();
		}
		return 1;
	}


	public final int loadSettings()
	{
		try
		{
			byte[] data;
			RecordStore rs = RecordStore.openRecordStore("Settings",true);
			// An empty store gets the defaults 1 and 2, which are then written back.
			if (rs.getNumRecords() > 0)
			{
				data = rs.getRecord(1);
				if (data != null)
					streetFontSize = data[0];
				if (rs.getNumRecords() >= 2)
				{
					data = rs.getRecord(2);
					if (data != null)
						objectFontSize = data[0];
				}
			}
			else
			{
				streetFontSize = 1;
				objectFontSize = 2;
				saveSettings();
			}
			rs.closeRecordStore();
		}
		catch (Exception er)
		{
			er.printStackTrace();
		}
		return 1;
	}

	public MobileMap() throws Exception
	{
		loadSettings();
		objectIndices = new int[40];
		objectCount = 0;
		metroIndices = new int[70];
		metroCount = 0;
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/str.map"));
		short streetCount = dis.readShort();
		streets = new Street[streetCount];
		for (int n = 0; n < streetCount; n++)
		{
			Street street = new Street();
			street.segments = new Segment[dis.readShort()];
			byte[] nameBytes = new byte[dis.readByte()];
			for (int nn = 0; nn < nameBytes.length; nn++)
				nameBytes[nn] = dis.readByte();
			byte type = dis.readByte();
			street.name = toLowerCaseCyrillic(Locale.decodeString(nameBytes));
			street.type = type;
			streets[n] = street;
			// tip 7 se obekti, tip 8 se metrostanici
			if (type == 7 )
			{
				// Type 7 and 8 entries beyond 40 and 70 are still kept as streets but are left out
				// of these index lists.
				if (objectCount < 40)
					objectIndices[objectCount++] = n;
			}
			else if (type == 8)
			{
				if (metroCount < 70)
					metroIndices[metroCount++] = n;
			}
		}
		// Cell sizes follow in str.map as 64 shorts, with x as the outer index and y as the inner.
		// Each size must equal the number of segments whose bounding box touches that cell.
		segmentGrid = new Segment[8][8][];
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				segmentGrid[i][j] = new Segment[dis.readShort()];//broj na segmenti za sekoja kelija od 8 na 8
		cityCount = dis.readByte();//br na gradovi
		citySegmentCounts = new int[cityCount];// broevi za segmenti
		// shto pripagjaat na sekoj city
		int[][] nextCellSlot = new int[8][8];
		// nextStreetSlot and nextCellSlot hold the next free slot per street and per cell. The
		// counts read from str.map must match what the city files supply, or a store runs past
		// its array.
		short[] nextStreetSlot = new short[streetCount];//reden broj na segment vo ulicata
		for (int n = 0; n < cityCount; n++) {
		// Closes the previous stream: str.map on the first pass, then the prior city file.
		dis.close();
		dis = new DataInputStream(getClass().getResourceAsStream("/city" + n + ".map"));
			short segmentCount;
			citySegmentCounts[n] = segmentCount=dis.readShort();
			for (int nn = 0; nn < segmentCount; nn++)
			{// Dodeluvame segmenti vo grid
				Segment segment = new Segment();
				segment.streetIndex=dis.readShort();
				streets[segment.streetIndex].segments[nextStreetSlot[segment.streetIndex]++] = segment;
				segment.cityIndex = (byte)n;
				// The point count is read unsigned, 0..255.
				int segLength=dis.readByte() & 0xff;
				segment.xCoords = new short[segLength];
				segment.yCoords = new short[segLength];
				int minX=Integer.MAX_VALUE,minY=minX,maxX=Integer.MIN_VALUE,maxY=maxX;
				for (int nnn = 0; nnn < segLength; nnn ++)
				{
					int x, y;
					// Coordinates are unsigned 16-bit, 0..65535. Stored back as short, values from
					// 32768 up turn negative and need & 0xFFFF when read.
					minX = (x = dis.readShort() & 0xFFFF) < minX ? x : minX;
					maxX = x > maxX ? x : maxX;
					minY = (y = dis.readShort() & 0xFFFF) < minY ? y : minY;
					maxY = y > maxY ? y : maxY;
					segment.xCoords[nnn] = (short)x;
					segment.yCoords[nnn] = (short)y;
				}
				// gornite 3 bita od koordinatata ja davaat kelijata vo mrezhata 8x8
				minX = minX >>> 13;
				maxX = maxX >>> 13;
				minY = minY >>> 13;
				maxY = maxY >>> 13;
				//rasporedui go segmentot po mrezha
				// ke se obiduvame da go smestime segmentot vo mresnijata grid
				// nastojuvajki da go postavim na prvoto slobodno mesto vo intervalot
				for (int i = minX; i <= maxX; i++)
				{
					for (int j = minY; j <= maxY; j++)
					{
						// A segment goes into every cell of its bounding box, so one segment may
						// sit in several cells.
						segmentGrid[i][j][nextCellSlot[i][j]++] = segment;
					}
				}
			}

		}
		dis.close();
	}
        public void quit()
	{
		// notifyDestroyed does not call destroyApp itself, so cleanup is invoked first.
		destroyApp (true);
		notifyDestroyed();
	}

}
