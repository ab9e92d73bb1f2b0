/*
 * Shows either a run of street names from a search or the list of objects, and passes the chosen
 * index to the canvas. aktuelniot_index holds the first index of the run, or -1 for objects. A
 * selection is therefore mapped back by adding the list position, or by looking the position up in
 * objectIndices.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class StreetList extends List implements CommandListener {

	public MapCanvas canvas;

	public int aktuelniot_index;//-1 za lista na obekti, inaku indeks na prvata ulica vo listata

	public StreetList(MapCanvas canvas, int i, int n)
	{
		super("Результат поиска",Choice.IMPLICIT);
		this.canvas = canvas;
		aktuelniot_index = i;
		Street[] streets = canvas.midlet.streets;
		// The range is half-open: names i through n-1 are added.
		for (; i < n; i++)
			append(streets[i].name, null);//za dodavanje redici lista
		setCommandListener(this);
		addCommand(MobileMap.backCommand);
		addCommand(MobileMap.selectCommand);//za selektiranje
		Display.getDisplay(canvas.midlet).setCurrent(this);

	}

	public StreetList(MapCanvas canvas)
	{
		super("Список объектов",Choice.IMPLICIT);
		this.canvas = canvas;
		aktuelniot_index = -1;
		//za objekti
		for (int n = 0; n < canvas.midlet.objectCount; n++)
			append(canvas.midlet.streets[canvas.midlet.objectIndices[n]].name, null);

		setCommandListener(this);
		addCommand(MobileMap.backCommand);
		addCommand(MobileMap.selectCommand);
		Display.getDisplay(canvas.midlet).setCurrent(this);

	}

	public void commandAction(Command c, Displayable s)
	{
		// For example, choosing the third row of a search list that starts at 120 gives 122.
		if (getSelectedIndex() == -1)
			aktuelniot_index = -1;
		else if (aktuelniot_index == -1)
			aktuelniot_index = canvas.midlet.objectIndices[getSelectedIndex()];
		else
			aktuelniot_index += getSelectedIndex();
		// The back command, like an empty list, passes -1 instead of a street index.
		canvas.showStreet(c==MobileMap.backCommand ? -1 : aktuelniot_index);
		Display.getDisplay(canvas.midlet).setCurrent(canvas);
	}

}
