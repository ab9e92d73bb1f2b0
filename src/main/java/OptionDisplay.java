/*
 * Shows a settings form chosen by mode, and only mode 1 builds anything: two exclusive choices for
 * street and object font size. Each choice starts on its first entry when the stored size is 1 and
 * on its second otherwise. In mode 1, Save writes the choices back to the midlet and stores them.
 * Any command then returns to the options list.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class OptionDisplay extends Form implements CommandListener {

	public MobileMap midlet;
	public ChoiceGroup streetFontChoice,objectFontChoice;
	public OptionsList optionsList;
	public int mode;//rezhim na formata (1 = fontovi)
	public String[] fontSizeNames = {"Мелкий","Средний"};
	public OptionDisplay(OptionsList optionsList,int mode,String title)
	{
		super(title);
		String[] displayOptionNames = {"Показывать назв. парков",
				"Показывать назв. улиц",
				"Показывать назв. площадей",
				"Показывать назв. объектов",
				"Показывать назв. метро"};
		this.optionsList = optionsList;
		midlet = optionsList.canvas.midlet;
		this.mode = mode;
		if (mode == 1) {
			streetFontChoice = new ChoiceGroup("Шрифт улиц", Choice.EXCLUSIVE,
							 fontSizeNames, null);
			if (midlet.streetFontSize == 1)
			streetFontChoice.setSelectedIndex(0, true);
			else
			streetFontChoice.setSelectedIndex(1, true);
			append(streetFontChoice);

			objectFontChoice = new ChoiceGroup("Шрифт объектов", Choice.EXCLUSIVE,
							 fontSizeNames, null);
			if (midlet.objectFontSize == 1)
			objectFontChoice.setSelectedIndex(0, true);
			else
			objectFontChoice.setSelectedIndex(1, true);
			append(objectFontChoice);
		}
		setCommandListener(this);
		addCommand(MobileMap.backCommand);
		addCommand(MobileMap.saveCommand);
		Display.getDisplay(optionsList.canvas.midlet).setCurrent(this);
	}
	public void commandAction(Command c, Displayable st)
	{
		// The mode check is needed because the two choice groups are created only in mode 1.
		if (c==MobileMap.saveCommand && mode == 1)
		{
			saveFonts();
		}
		Display.getDisplay(optionsList.canvas.midlet).setCurrent(optionsList);
	}

	private void saveFonts()
	{
		// Choice index 0 becomes size 1 and index 1 becomes size 2, the reverse of the mapping
		// used when the form is built.
		midlet.streetFontSize = (byte)(streetFontChoice.getSelectedIndex() + 1);
		midlet.objectFontSize = (byte)(objectFontChoice.getSelectedIndex() + 1);
		midlet.saveSettings();
	}

}
