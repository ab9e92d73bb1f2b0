import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The map screen. The view is a centre in map coordinates (0..65535) and a zoom, the number of
 * bits a map coordinate is shifted right to give pixels.
 */
public class MapCanvas extends Canvas implements CommandListener {

	public MobileMap midlet;
	public int centerX, centerY, zoom;
	public int selectedStreet = -1;//ulicata pokazana posledna, -1 za nitu edna

	public MapCanvas(MobileMap midlet)
	{
		this.midlet = midlet;
		addCommand(MobileMap.searchCommand);
		addCommand(MobileMap.objectsCommand);
		addCommand(MobileMap.settingsCommand);
		addCommand(MobileMap.generalPlanCommand);
		addCommand(MobileMap.helpCommand);
		addCommand(MobileMap.aboutCommand);
		addCommand(MobileMap.exitCommand);
		setCommandListener(this);
		generalPlan();
		Display.getDisplay(midlet).setCurrent(this);
	}

	/** The smallest zoom at which the whole map, 65536 units a side, fits on the screen. */
	private int planZoom()
	{
		int z = 0;
		while (65536 >> z > Math.min(getWidth(), getHeight()))
			z++;
		return z;
	}

	private void generalPlan()
	{
		centerX = centerY = 32768;
		zoom = planZoom();
		repaint();
	}

	/**
	 * Centres the view on street n at the closest zoom that shows all its segments, but no closer
	 * than a grid cell a screen, and highlights it. -1 leaves the view as it was.
	 */
	public void showStreet(int n)
	{
		if (n == -1)
			return;
		int minX=Integer.MAX_VALUE,minY=minX,maxX=Integer.MIN_VALUE,maxY=maxX;
		Segment[] segments = midlet.streets[n].segments;
		for (int i = 0; i < segments.length; i++)
			for (int j = 0; j < segments[i].xCoords.length; j++)
			{
				int x = segments[i].xCoords[j] & 0xFFFF, y = segments[i].yCoords[j] & 0xFFFF;
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
			}
		centerX = (minX + maxX) / 2;
		centerY = (minY + maxY) / 2;
		for (zoom = planZoom() - 3; zoom < planZoom(); zoom++)
			if ((maxX - minX) >> zoom <= getWidth() && (maxY - minY) >> zoom <= getHeight())
				break;
		selectedStreet = n;
		repaint();
	}

	protected void paint(Graphics g)
	{
		int w = getWidth(), h = getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		// Only the grid cells in view, 8192 units a side, are drawn.
		int left = Math.max(0, (centerX - (w / 2 << zoom)) >> 13);
		int right = Math.min(7, (centerX + (w / 2 << zoom)) >> 13);
		int top = Math.max(0, (centerY - (h / 2 << zoom)) >> 13);
		int bottom = Math.min(7, (centerY + (h / 2 << zoom)) >> 13);
		for (int i = left; i <= right; i++)
			for (int j = top; j <= bottom; j++)
				for (int k = 0; k < midlet.segmentGrid[i][j].length; k++)
				{
					Segment segment = midlet.segmentGrid[i][j][k];
					byte type = midlet.streets[segment.streetIndex].type;
					if (type == 7)
						drawSegment(g, segment, 0x008000, midlet.objectFontSize);
					else if (type != 8)
						drawSegment(g, segment, 0x404040, midlet.streetFontSize);
				}
		for (int n = 0; n < midlet.metroCount; n++)
		{
			Segment[] segments = midlet.streets[midlet.metroIndices[n]].segments;
			for (int i = 0; i < segments.length; i++)
				drawSegment(g, segments[i], 0x0000C0, midlet.objectFontSize);
		}
		if (selectedStreet >= 0)
		{
			Street street = midlet.streets[selectedStreet];
			for (int i = 0; i < street.segments.length; i++)
				drawSegment(g, street.segments[i], 0xFF0000,
						street.type == 7 || street.type == 8 ? midlet.objectFontSize : midlet.streetFontSize);
		}
	}

	/**
	 * Draws the polyline, or a dot for a single point, and the street's name beside its first
	 * point. Font size 1 is the small font and any other the medium one.
	 */
	private void drawSegment(Graphics g, Segment segment, int color, byte fontSize)
	{
		int x0 = screenX(segment.xCoords[0]), y0 = screenY(segment.yCoords[0]);
		g.setColor(color);
		if (segment.xCoords.length == 1)
			g.fillRect(x0 - 2, y0 - 2, 5, 5);
		for (int n = 1, x = x0, y = y0; n < segment.xCoords.length; n++)
			g.drawLine(x, y, x = screenX(segment.xCoords[n]), y = screenY(segment.yCoords[n]));
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				fontSize == 1 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM));
		g.drawString(midlet.streets[segment.streetIndex].name, x0 + 3, y0 + 3, Graphics.TOP | Graphics.LEFT);
	}

	private int screenX(short x)
	{
		return ((x & 0xFFFF) - centerX >> zoom) + getWidth() / 2;
	}

	private int screenY(short y)
	{
		return ((y & 0xFFFF) - centerY >> zoom) + getHeight() / 2;
	}

	/** The arrows scroll by a quarter of the screen, 1 zooms in and 3 zooms out. */
	protected void keyPressed(int keyCode)
	{
		int step = Math.min(getWidth(), getHeight()) / 4 << zoom;
		if (keyCode == KEY_NUM1)
			zoom = Math.max(0, zoom - 1);
		else if (keyCode == KEY_NUM3)
			zoom = Math.min(planZoom(), zoom + 1);
		else
			switch (getGameAction(keyCode))
			{
				case LEFT: centerX -= step; break;
				case RIGHT: centerX += step; break;
				case UP: centerY -= step; break;
				case DOWN: centerY += step; break;
			}
		repaint();
	}

	private void showAlert(String title, String text)
	{
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert);
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == MobileMap.searchCommand)
			new SearchBox(this);
		else if (c == MobileMap.objectsCommand)
			new StreetList(this);
		else if (c == MobileMap.settingsCommand)
			new OptionsList(this);
		else if (c == MobileMap.generalPlanCommand)
			generalPlan();
		else if (c == MobileMap.helpCommand)
			showAlert("Помощь", "Стрелки - сдвиг карты\n1 - крупнее, 3 - мельче\n"
					+ "Поиск - улица по началу названия\nОбъекты - список объектов\n"
					+ "Настройки - размер шрифтов\nОбщий план - вся карта\nВыход - закрыть");
		else if (c == MobileMap.aboutCommand)
			showAlert("О программе", "MobileMap\nКарта города для телефона");
		else if (c == MobileMap.exitCommand)
			midlet.quit();
	}

}
