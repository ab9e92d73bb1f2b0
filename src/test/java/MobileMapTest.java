/*
 * Drives the map MIDlet through its screens and checks the view, the search and object lists, the
 * font settings store and the alerts. Before each test a fresh MIDlet is started, its MapCanvas is
 * taken and the zoom it opened on is kept as plan. Tests then call commandAction and keyPressed on
 * the screens directly. shown waits for the next screen, and paintedNames paints the canvas into a
 * recording Graphics to read the names and fonts that appear and how much red is drawn. Expected
 * names, counts and coordinates come from the map data the MIDlet reads at start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Starts MobileMap in MicroEmulator's Headless host, with a new record store, and drives its screens. */
public class MobileMapTest
{
	private MobileMap midlet;
	private MapCanvas canvas;
	private int plan;//zoom of the general plan, the one the map opens on
	/**
	 * How many fillRect and drawLine calls the last paintedNames made in red, the colour MapCanvas
	 * uses only for the selected street.
	 */
	private int redDrawn;

	@Before
	public void start() throws Exception
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MobileMap"});
		midlet = (MobileMap) MIDletBridge.getCurrentMIDlet();
		canvas = shown(MapCanvas.class);
		// Taken before any key or command, so it is the general plan zoom that planZoom gave.
		plan = canvas.zoom;
	}

	/** The current screen once it is of the given class: setCurrent may land a little later. */
	private <T> T shown(Class<T> type) throws InterruptedException
	{
		// Polls up to 250 times at 20 ms, about five seconds; if another screen is still current,
		// the cast throws, and a null screen comes back as null.
		for (int n = 0; n < 250 && !type.isInstance(Display.getDisplay(midlet).getCurrent()); n++)
			Thread.sleep(20);
		return type.cast(Display.getDisplay(midlet).getCurrent());
	}

	/** Paints the map and gives each name that lands on the screen with its font size. */
	private List<String> paintedNames()
	{
		final List<String> names = new ArrayList<String>();
		// Reset before each paint so a count belongs to one paint only.
		redDrawn = 0;
		canvas.paint(new Graphics()
		{
			int color;
			Font font;
			public void setColor(int rgb) { color = rgb; }
			public void setFont(Font f) { font = f; }
			// Counts the single-point squares of the selected street.
			public void fillRect(int x, int y, int w, int h) { redDrawn += color == 0xFF0000 ? 1 : 0; }
			public void drawLine(int x1, int y1, int x2, int y2) { redDrawn += color == 0xFF0000 ? 1 : 0; }
			public void drawString(String s, int x, int y, int anchor)
			{
				// Only names whose anchor lies on the canvas count, so zooming and scrolling
				// change the list; font size 1 paints small and 2 medium.
				if (x >= 0 && x < canvas.getWidth() && y >= 0 && y < canvas.getHeight())
					names.add(s + " " + (font.getSize() == Font.SIZE_SMALL ? "small" : "medium"));
			}
		});
		return names;
	}

	private StreetList search(String prefix) throws InterruptedException
	{
		canvas.commandAction(MobileMap.searchCommand, canvas);
		SearchBox box = shown(SearchBox.class);
		box.setString(prefix);
		box.commandAction(MobileMap.searchCommand, box);
		// An empty prefix brings no list, so nothing is awaited and the caller checks that the map
		// came back.
		return prefix.equals("") ? null : shown(StreetList.class);
	}

	private static String[] rows(StreetList list)
	{
		String[] rows = new String[list.size()];
		for (int n = 0; n < rows.length; n++)
			rows[n] = list.getString(n);
		return rows;
	}

	@Test
	public void startWritesDefaultSettingsReadsTheMapAndShowsTheGeneralPlan() throws Exception
	{
		assertEquals(1, midlet.streetFontSize);
		assertEquals(2, midlet.objectFontSize);
		RecordStore rs = RecordStore.openRecordStore("Settings", false);
		// Two records, one for each font size; the second holds the object font size, 2.
		assertEquals(2, rs.getNumRecords());
		assertEquals(2, rs.getRecord(2)[0]);
		rs.closeRecordStore();
		assertEquals(11, midlet.streets.length);
		assertEquals("вокзал", midlet.streets[0].name);
		assertEquals(3, midlet.objectCount);
		assertEquals(2, midlet.metroCount);
		assertEquals(2, midlet.streets[midlet.findStreetIndex("садовая")].segments.length);
		// i / 8 and i % 8 walk all 64 cells of the 8 by 8 grid that paint reads.
		for (int i = 0; i < 64; i++)
			for (int k = 0; k < midlet.segmentGrid[i / 8][i % 8].length; k++)
				assertTrue(midlet.segmentGrid[i / 8][i % 8][k] != null);
		int side = Math.min(canvas.getWidth(), canvas.getHeight());
		// plan is the first zoom where the map side fits, so one zoom less would not fit: with a
		// 240 pixel side, 65536 >> 8 is 256 and too big, 65536 >> 9 is 128, which fits and is
		// above 120.
		assertTrue(65536 >> plan <= side && 65536 >> plan > side / 2);
		assertEquals(32768, canvas.centerX);
	}

	@Test
	public void mapNamesStreetsObjectsAndMetroInTheirFontsAndScrollsAndZooms() throws Exception
	{
		List<String> names = paintedNames();
		assertTrue(names.toString(), names.contains("садовая улица small"));
		assertTrue(names.toString(), names.contains("вокзал medium"));
		assertTrue(names.toString(), names.contains("метро речная medium"));
		assertEquals(0, redDrawn);

		// Zooming out is capped at planZoom, so at the general plan the zoom stays.
		canvas.keyPressed(Canvas.KEY_NUM3);
		assertEquals(plan, canvas.zoom);
		for (int n = 0; n < 3; n++)
			canvas.keyPressed(Canvas.KEY_NUM1);
		assertEquals(plan - 3, canvas.zoom);
		names = paintedNames();
		assertTrue(names.toString(), names.contains("садовая улица small"));
		assertFalse(names.toString(), names.contains("центральная площадь small"));

		// Same step keyPressed computes, at the zoom now set: a 240 pixel side at zoom 6 gives 60
		// << 6, 3840 units.
		int step = Math.min(canvas.getWidth(), canvas.getHeight()) / 4 << canvas.zoom;
		// getKeyCode gives a key that getGameAction maps back to UP, so the switch in keyPressed
		// is reached.
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(32768 - step, canvas.centerX);
		assertEquals(32768 - step, canvas.centerY);
		assertTrue(paintedNames().toString(), paintedNames().contains("центральная площадь small"));
	}

	@Test
	public void searchByPrefixShowsThePickedStreetAndGeneralPlanShowsAllAgain() throws Exception
	{
		// The capitalised prefix still has to match the lower-case names.
		StreetList list = search("Лес");
		assertArrayEquals(new String[] {"лесная улица", "лесной проспект"}, rows(list));
		list.setSelectedIndex(1, true);
		list.commandAction(MobileMap.selectCommand, list);
		assertTrue(shown(MapCanvas.class) == canvas);
		assertEquals(2, canvas.selectedStreet);
		// showStreet centres on the middle of the street's bounding box; 32500 is (5000 + 60000) /
		// 2.
		assertEquals(43000, canvas.centerX);
		assertEquals(32500, canvas.centerY);
		// The zoom loop stops at the first zoom, from plan - 3 up, at which the 55000 unit height
		// fits the screen.
		assertTrue((60000 - 5000) >> canvas.zoom <= canvas.getHeight());
		paintedNames();
		assertTrue(redDrawn > 0);

		canvas.commandAction(MobileMap.generalPlanCommand, canvas);
		assertEquals(plan, canvas.zoom);
		assertEquals(32768, canvas.centerY);
	}

	@Test
	public void searchWithEmptyPrefixReturnsAndWithoutMatchListsTenNames() throws Exception
	{
		// "ж" matches no name, and the list that follows holds ten names from the start of the
		// list.
		assertNull(search(""));
		assertTrue(shown(MapCanvas.class) == canvas);
		String[] rows = rows(search("ж"));
		assertEquals(10, rows.length);
		assertEquals("лесная улица", rows[0]);
	}

	@Test
	public void objectListShowsThePickedObject() throws Exception
	{
		canvas.commandAction(MobileMap.objectsCommand, canvas);
		StreetList list = shown(StreetList.class);
		assertArrayEquals(new String[] {"вокзал", "музей", "театр"}, rows(list));
		list.setSelectedIndex(2, true);
		list.commandAction(MobileMap.selectCommand, list);
		shown(MapCanvas.class);
		assertEquals(9, canvas.selectedStreet);
		assertEquals(31000, canvas.centerX);
		assertEquals(24000, canvas.centerY);
		// plan - 3 is the first zoom showStreet tries, so the object's extent already fits there.
		assertEquals(plan - 3, canvas.zoom);
	}

	@Test
	public void backFromAListKeepsTheView() throws Exception
	{
		// Sets a selection and view that neither Back may change.
		canvas.showStreet(5);
		int x = canvas.centerX, zoom = canvas.zoom;
		canvas.commandAction(MobileMap.objectsCommand, canvas);
		StreetList list = shown(StreetList.class);
		list.commandAction(MobileMap.backCommand, list);
		list = search("мет");
		list.commandAction(MobileMap.backCommand, list);
		shown(MapCanvas.class);
		assertEquals(5, canvas.selectedStreet);
		assertEquals(x, canvas.centerX);
		assertEquals(zoom, canvas.zoom);
	}

	@Test
	public void fontSettingsAreSavedUsedOnTheMapAndKeptOnTheNextStart() throws Exception
	{
		canvas.commandAction(MobileMap.settingsCommand, canvas);
		OptionsList options = shown(OptionsList.class);
		options.commandAction(MobileMap.selectCommand, options);
		OptionDisplay fonts = shown(OptionDisplay.class);
		// Index 0 is street font size 1, the default.
		assertEquals(0, fonts.streetFontChoice.getSelectedIndex());
		fonts.streetFontChoice.setSelectedIndex(1, true);
		// Back leaves without saving, so the field keeps size 1.
		fonts.commandAction(MobileMap.backCommand, fonts);
		assertEquals(1, midlet.streetFontSize);

		options = shown(OptionsList.class);
		options.commandAction(MobileMap.selectCommand, options);
		fonts = shown(OptionDisplay.class);
		fonts.streetFontChoice.setSelectedIndex(1, true);
		fonts.objectFontChoice.setSelectedIndex(0, true);
		// Save stores medium streets and small objects, which the next paint and the next start
		// show.
		fonts.commandAction(MobileMap.saveCommand, fonts);
		options = shown(OptionsList.class);
		options.commandAction(MobileMap.backCommand, options);
		assertTrue(shown(MapCanvas.class) == canvas);
		List<String> names = paintedNames();
		assertTrue(names.toString(), names.contains("садовая улица medium"));
		assertTrue(names.toString(), names.contains("метро речная small"));

		midlet.quit();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet = (MobileMap) MIDletBridge.getCurrentMIDlet();
		assertEquals(2, midlet.streetFontSize);
		assertEquals(1, midlet.objectFontSize);
	}

	@Test
	public void helpAndAboutShowAlertsThatReturnToTheMap() throws Exception
	{
		// getCommandListener is not public, so reflection reaches the listener on the alert and
		// DISMISS_COMMAND goes to it as a user press would.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		canvas.commandAction(MobileMap.helpCommand, canvas);
		Alert alert = shown(Alert.class);
		assertTrue(alert.getString().contains("1 - крупнее, 3 - мельче"));
		((CommandListener) listener.invoke(alert)).commandAction(Alert.DISMISS_COMMAND, alert);
		assertTrue(shown(MapCanvas.class) == canvas);
		canvas.commandAction(MobileMap.aboutCommand, canvas);
		alert = shown(Alert.class);
		assertEquals("О программе", alert.getTitle());
		((CommandListener) listener.invoke(alert)).commandAction(Alert.DISMISS_COMMAND, alert);
		assertTrue(shown(MapCanvas.class) == canvas);
	}

	@Test
	public void exitEndsTheMidlet()
	{
		canvas.commandAction(MobileMap.exitCommand, canvas);
		// Once quit, the MIDlet has no context left in the bridge.
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
