/*
 * Takes a street-name prefix, lowercases its Cyrillic capitals and binary-searches the sorted
 * street array for the first name not below it. It then opens a StreetList over the names that
 * follow. Empty text or Back returns straight to the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class SearchBox extends TextBox implements CommandListener {

	public MapCanvas canvas;

	public SearchBox(MapCanvas canvas)
	{
		super("Префикс улицы", "", 256, TextField.ANY);
		this.canvas = canvas;
		setCommandListener(this);
		addCommand(MobileMap.searchCommand);
		addCommand(MobileMap.backCommand);
		Display.getDisplay(canvas.midlet).setCurrent(this);

	}

	public void commandAction(Command c, Displayable d)
	{
		if (c==MobileMap.searchCommand)
		{
			String text = getString();
			if (text.equals("")) {
				Display.getDisplay(canvas.midlet).setCurrent(canvas);return;
								     }
			String streetPrefix = MobileMap.toLowerCaseCyrillic(text);//prefiksot na ulicata
			int n = canvas.midlet.findStreetIndex(streetPrefix);
			Street[] streets = canvas.midlet.streets;
			boolean found = false;
			// The scan ends after the last name that matches, or after ten names with no match.
			// For example, from n=5 with no match it breaks at nn=15, so streets 5 to 14 are
			// listed.
			int nn = n;
			for (; nn < streets.length; nn++)
				if (streets[nn].name.startsWith(streetPrefix))//ako streetot pocnuva so dadeniot prefiks
					found = true;
				else if (found || nn - n >= 10)//kraj na sovpaganjata ili 10 ulici bez sovpaganje
					break;//vylezi od for
			new StreetList(canvas, n, nn);
		}
		else
			Display.getDisplay(canvas.midlet).setCurrent(canvas);
	}

}
