/*
 * Lists the settings pages. Its one entry opens the font form, whose commands lead back here.
 * Select on entry 0 builds that form, which makes itself current; any other command returns to the
 * map canvas.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionsList extends List implements CommandListener
{
	public MapCanvas canvas;

	public OptionsList(MapCanvas canvas)
	{
		super("Настройки", Choice.IMPLICIT);
		this.canvas = canvas;
		append("Настроить шрифт", null);
		setCommandListener(this);
		addCommand(MobileMap.backCommand);
		addCommand(MobileMap.selectCommand);
		Display.getDisplay(canvas.midlet).setCurrent(this);
	}

	public void commandAction(Command c, Displayable s)
	{
		if (c==MobileMap.selectCommand)
		{
			switch (getSelectedIndex())
			{
				case 0:
					new OptionDisplay(this,1,"Настройка шрифтов");
					break;
				// Other indices do nothing and leave this list on screen.
				default:
					break;
			}
		}
		else
			Display.getDisplay(canvas.midlet).setCurrent(canvas);//vrati me nazad vo kanvasot
	}
}
