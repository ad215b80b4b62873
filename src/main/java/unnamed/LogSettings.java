/*
 * A settings form for the logger level and the path where the log is preserved, stored through
 * SettingsForm's load and save cycle. Four level choices map to logger levels -1 to 2. The form
 * shares the Logger singleton, so loading or applying settings changes logging at once. Two button
 * items either open a console attached to the logger or start a LogSaveThread.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class LogSettings extends SettingsForm implements ItemCommandListener
{
	private Logger logger = Logger.getInstance();
	private String path;
	private final String defaultPath;
	/**
	 * Choice index i stands for logger level i - 1, so "Off" is -1 and "FINE" is 2.
	 */
	private ChoiceGroup levelChoice = new ChoiceGroup("Level", ChoiceGroup.EXCLUSIVE, new String[] {"Off", "ERROR", "INFO", "FINE"}, null);
	TextField preserveField = new TextField("Way to preserve the log\n", null, 100, TextField.URL);
	private StringItem saveItem = new StringItem(null, "Save log\n", StringItem.BUTTON);
	private StringItem viewItem = new StringItem(null, "View log", StringItem.BUTTON);
	Alert savedAlert = new Alert("Done", "Log saved successfully", null, AlertType.INFO);
	private Command chooseCommand = new Command("Choose", Command.ITEM, 0),
			backCommand = new Command("Back", Command.BACK, 0);

	public LogSettings(Display display, Displayable prevScreen, String defaultPath)
	{
		super("Log settings", display, prevScreen, "LoggingSettings");
		this.defaultPath = defaultPath;
		viewItem.setDefaultCommand(chooseCommand);
		viewItem.setItemCommandListener(this);

		saveItem.setDefaultCommand(chooseCommand);
		saveItem.setItemCommandListener(this);

		append(levelChoice);
		append(viewItem);
		append(preserveField);
		append(saveItem);

		// load must run last. setDefaults reads defaultPath, and refreshForm writes into the items
		// appended above.
		load();
	}

	public final void setDefaults()
	{
		// Used only when nothing could be loaded. A null defaultPath falls back to a fixed path on
		// drive c.
		path = defaultPath == null ? "file:///c:/other/appliaction.log" : defaultPath;
	}

	public final void refreshForm()
	{
		int selectedIndex = 0;
		// A level outside -1..2 leaves selectedIndex at 0, so the form shows "Off".
		switch(logger.getLevel())
		{
		case -1:
			selectedIndex = 0;
			break;
		case 0:
			selectedIndex = 1;
			break;
		case 1:
			selectedIndex = 2;
			break;
		case 2:
			selectedIndex = 3;
			break;
		}
		levelChoice.setSelectedIndex(selectedIndex, true);
		preserveField.setString(path);
	}

	public final void applyForm()
	{
		// This is the inverse of the mapping in refreshForm. Index 2, for example, sets level 1.
		switch (levelChoice.getSelectedIndex())
		{
		case 0:
			logger.setLevel(-1);
			break;
		case 1:
			logger.setLevel(0);
			break;
		case 2:
			logger.setLevel(1);
			break;
		case 3:
			logger.setLevel(2);
			break;
		}
		// The path is stored exactly as typed. It is not checked here.
		path = preserveField.getString();
	}

	/**
	 * The record is a UTF path followed by one level byte, in the same order toBytes writes them.
	 * The level goes straight to the logger. If reading fails, the error is logged and path may
	 * stay unset.
	 */
	public final void fromBytes(byte[] a)
	{
		try
		{
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(a));
			path = is.readUTF();
			byte level = is.readByte();
			Logger.getInstance().setLevel(level);
			is.close();
		}
		catch (IOException ex)
		{
			Logger.getInstance().error(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null if writing fails. The level is written as a single byte.
	 */
	public final byte[] toBytes()
	{
		byte[] res = null;
		try
		{
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			dos.writeUTF(path);
			dos.writeByte(Logger.getInstance().getLevel());
			dos.close();
			bas.close();
			res = bas.toByteArray();
		}
		catch (IOException ex)
		{
			Logger.getInstance().error(ex.getMessage());
			ex.printStackTrace();
		}
		return res;
	}

	public final void commandAction(Command c, Item item)
	{
		if (item == viewItem)
		{
			// Each view builds a new Console and attaches it to the logger, and its Back command
			// is handled here.
			Console consoleForm = new Console("Console");
			consoleForm.addCommand(backCommand);
			consoleForm.setCommandListener(this);
			Logger.getInstance().attachConsole(consoleForm);
			display.setCurrent(consoleForm);
		}
		else if (item == saveItem)
		{
			// The log is saved on its own thread, so the command returns at once.
			Thread saveThread = new LogSaveThread(this, this);
			saveThread.start();
		}
	}

	public final void commandAction(Command c, Displayable disp)
	{
		// Back from the console returns to this form. Any other command goes to SettingsForm,
		// which acts only on commands from this form.
		if (disp instanceof Console && c == backCommand)
		{
			display.setCurrent(this);
		}
		else
		{
			super.commandAction(c, disp);
		}
	}


}
