/*
 * A base form for settings persisted in a RecordStore named storeName. Subclasses supply
 * setDefaults, refreshForm, applyForm, fromBytes and toBytes, and call load once their items
 * exist. load reads the record, or falls back to defaults and writes them. Save applies the form,
 * rewrites the store, notifies onSaved and goes back. Cancel goes back and redraws the form from
 * the fields, discarding edits.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class SettingsForm extends Form implements CommandListener
{
	protected Display display;
	private Displayable previous;

	private Command saveCommand = new Command("Save", Command.OK, 0),
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);

	private Alert errorAlert = new Alert("Error", "Unable to save settings", null, AlertType.ERROR);

	protected String storeName;

	/**
	 * Optional. When set, it is called after each successful save.
	 */
	public SaveListener onSaved;

	public SettingsForm(String title, Display display, Displayable previous, String storeName)
	{
		super(title);
		this.display = display;
		this.previous = previous;
		addCommand(saveCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
		this.storeName = storeName;
	}

	/**
	 * An exception from loadRecord counts as a failed load. Defaults are then saved so the next
	 * start finds a store. refreshForm runs in every case.
	 */
	public final void load()
	{
		boolean loadSucceeded = false; 
		try
		{
			loadSucceeded = loadRecord();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.getInstance().error("Settings couldn't be loaded: " + ex.toString());
		}

		if (!loadSucceeded)
		{
			setDefaults();
			try
			{
				saveRecord();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Logger.getInstance().error(ex.toString());
			}
		}
		refreshForm();
	}

	protected boolean loadRecord() throws RecordStoreException
	{
		RecordStore rec = null;
		boolean loadSucceeded = false;
		try
		{
			// The store is opened without creating it, so a first run lands in the not-found
			// branch and returns false.
			rec = RecordStore.openRecordStore(storeName, false);
			byte[] a = rec.getRecord(1);
			fromBytes(a);
			loadSucceeded = true;
		}
		catch (RecordStoreNotFoundException ex)
		{
			Logger.getInstance().info("Save " + storeName + " doesn't exist yet");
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
	 * Bytes are built before the store is deleted. A fresh store gives the single added record ID
	 * 1, which loadRecord reads. A missing store is not an error here.
	 */
	protected void saveRecord() throws RecordStoreException
	{
		byte[] a = toBytes();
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
			rec.addRecord(a, 0, a.length);
		}
		finally
		{
			rec.closeRecordStore();
		}
	}

	public abstract void setDefaults();

	public abstract void refreshForm();
	public abstract void applyForm();
	public abstract void fromBytes(byte[] a);
	public abstract byte[] toBytes();

	public void commandAction(Command c, Displayable disp)
	{
		// Only commands from this form are handled; other displayables are ignored.
		if (disp == this)
		{
			if (c == saveCommand)
			{
				try
				{
					// applyForm must come before saveRecord so that toBytes sees the edited
					// values. On failure, the applied values remain in memory but the store is not
					// updated.
					applyForm();
					saveRecord();
					if (onSaved != null)
					{
						onSaved.settingsSaved();
					}
					display.setCurrent(previous);
				}
				catch (Exception ex)
				{
					Logger.getInstance().error("Settings couldn't be saved: " + ex.toString());
					ex.printStackTrace();
					display.setCurrent(errorAlert, previous);
				}
			}
			else
			{
				display.setCurrent(previous);
				// Resets the items to the in-memory values, so edits made before Cancel are lost.
				refreshForm();
			}
		}
	}
}
