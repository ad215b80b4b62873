/*
 * An abstract settings form that adds a temporary folder path to a subclass's own settings. Its
 * store holds two records: record 1 with the subclass bytes from toBytes, and record 2 with the
 * path in UTF-8. The Change button shows returnScreen, which must be set first. setPath later
 * takes the chosen path back, normalizes it and puts it in the form. applyForm copies it into
 * tempPath when the user saves.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class TempFolderSettings extends SettingsForm implements ItemCommandListener
{
	public String tempPath;

	/**
	 * tempPath is still null here, so the item stays empty until refreshForm.
	 */
	private StringItem pathItem = new StringItem("Temporary folder ", tempPath);
	private StringItem changeItem = new StringItem(null, "Change path", StringItem.BUTTON);

	private Command changeCommand = new Command("Change", Command.ITEM, 2);

	protected Displayable returnScreen;

	private Alert wrongPathAlert = new Alert("Wrong path",
			"Folder of temporary files not found, select an existing folder on any drive.\n", null, AlertType.ERROR);

    public TempFolderSettings(String caption, Display display, Displayable prevScreen, String storeName)
	{
		super(caption, display, prevScreen, storeName);
		append(pathItem);
		changeItem.setLayout(StringItem.LAYOUT_NEWLINE_BEFORE);
		changeItem.setDefaultCommand(changeCommand);
		changeItem.setItemCommandListener(this);
		append(changeItem);
	}

	/**
	 * Any failure other than a missing store is logged rather than thrown. The store is then
	 * deleted, so load falls back to defaults and writes a fresh store.
	 */
	protected final boolean loadRecord() throws RecordStoreException
	{
		RecordStore rec = null;
		byte[] data = null;
		boolean loadSucceeded = false;
		try
		{
			rec = RecordStore.openRecordStore(storeName, false);
			data = rec.getRecord(1);

			byte[] pathBytes = rec.getRecord(2);
			// Subclass fields load before the path. If fromBytes throws, the path is not read.
			fromBytes(data);
			try
			{
				tempPath = new String(pathBytes, "UTF-8");
			}
			catch (UnsupportedEncodingException ex)
			{
				System.out.println("UTF-8 is not supported");
				// Falls back to the platform's default encoding, the same fallback encodePath
				// uses.
				tempPath = new String(pathBytes);
			}
			loadSucceeded = true;
		}
		catch (RecordStoreNotFoundException ex)
		{
			Logger.getInstance().info("Store " + storeName + " doesn't exist yet");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.getInstance().error(ex.toString());
		}
		finally
		{
			if (rec != null)
			{
				rec.closeRecordStore();
			}
		}
		if (!loadSucceeded && rec != null)
		{
			RecordStore.deleteRecordStore(storeName);
		}
		return loadSucceeded;
	}

	/**
	 * Both byte arrays are built before the delete. A fresh store numbers the records 1 and 2 in
	 * the order they are added, matching what loadRecord reads.
	 */
	protected final void saveRecord() throws RecordStoreException
	{
		byte[] data = toBytes();
		byte[] pathBytes = encodePath();
		try
		{
			RecordStore.deleteRecordStore(storeName);
		}
		catch (RecordStoreNotFoundException ex)
		{
		}
		RecordStore rec = RecordStore.openRecordStore(storeName, true);
		try
		{
			rec.addRecord(data, 0, data.length);
			rec.addRecord(pathBytes, 0, pathBytes.length);
		}
		finally
		{
			rec.closeRecordStore();
		}
	}

	public final void setPath(String path)
	{
		if (path.startsWith("file://"))
		{
			path = path.substring(7);
		}
		if (!path.endsWith("/"))
		{
			path = path.concat("/");
		}
		if (FileNames.countChar(path, '/') < 3)
		{
			// After the alert the chooser screen returns, so the user can pick again.
			display.setCurrent(wrongPathAlert, returnScreen);
		}
		else
		{
			// Only the item changes here. tempPath is updated when the user saves, through
			// applyForm.
			pathItem.setText(path);
			display.setCurrent(this);
		}
	}

	public void applyForm()
	{
		tempPath = pathItem.getText();
	}

	public void refreshForm()
	{
		pathItem.setText(tempPath);
	}

	private byte[] encodePath()
	{
		byte[] pathBytes;
		try
		{
			pathBytes = tempPath.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			System.out.println("UTF-8 is not supported");
			pathBytes = tempPath.getBytes();
		}
		return pathBytes;
	}

	public void setDefaults()
	{
		tempPath = "/c:/other/temp/";
	}

	public void commandAction(Command c, Item item)
	{
		if (item == changeItem)
		{
			// Shows the folder chooser. The result comes back through setPath.
			display.setCurrent(returnScreen);
		}
	}
}
