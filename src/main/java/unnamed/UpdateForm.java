/*
 * An About form showing the MIDlet name, version and a description, plus a second form,
 * updateForm, for checking updates. Only Back is added here; siteCommand and updateCommand are
 * public so they can be added from outside. Update opens updateForm in its Search state. Search
 * runs one UpdateCheckThread at a time. Download and Web site pass URLs to platformRequest. Back
 * from either form cancels a running check and returns to returnScreen.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class UpdateForm extends Form implements CommandListener
{
	MIDlet midlet;
	private Display display;
	private Displayable returnScreen;

	/**
	 * Both URLs must be set before the matching commands are used.
	 */
	public String siteUrl;
	public String downloadUrl;

	private UpdateCheckThread checkThread;

	/**
	 * updateForm, statusItem and the commands below are package-visible so UpdateCheckThread can
	 * update them.
	 */
	Form updateForm = new Form("Search updates");

	StringItem statusItem = new StringItem(null, null);

	public Command siteCommand = new Command("Web site", Command.SCREEN, 0);
	Command downloadCommand = new Command("Download", Command.SCREEN, 1),
			searchCommand = new Command("Search", Command.SCREEN, 2);
	public Command updateCommand = new Command("Update", Command.SCREEN, 2);

	private Command backCommand = new Command("Back", Command.BACK, 1);

	/**
	 * Both texts are built from the Search label, so they stay in step with it.
	 */
	private final String searchPrompt = new StringBuffer("Press \"").append(searchCommand.getLabel()).
			append("\", to start update check").toString();
	final String networkError = new StringBuffer("Program file not found or error occurred in the network, click \"").
			append(searchCommand.getLabel()).append("\", to try again").toString();

	public UpdateForm(MIDlet owner, Displayable prevScreen, String description)
	{
		super("About");
		this.midlet = owner;
		display = Display.getDisplay(owner);
		returnScreen = prevScreen;

		addCommand(backCommand);
		setCommandListener(this);

		append(midlet.getAppProperty("MIDlet-Name") + " " +
				midlet.getAppProperty("MIDlet-Version") + "\n");
		append(description);

		updateForm.append(statusItem);
		updateForm.addCommand(backCommand);
		updateForm.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable disp)
	{
		// Back from updateForm goes straight to returnScreen, not to this form. The thread is not
		// stopped; it only stops updating the form.
		if (command == backCommand)
		{
			if (checkThread != null)
			{
				checkThread.cancelled = true;
				checkThread = null;
			}
			display.setCurrent(returnScreen);
		}
		else if (command == siteCommand)
		{
			try
			{
				midlet.platformRequest(siteUrl);
            }
            catch (ConnectionNotFoundException ex)
            {
                ex.printStackTrace();
                showError("Unable to open the site from the program");
            }
		}
		else if (command == updateCommand)
		{
			// Resets updateForm to its Search state, because an earlier check may have left
			// Download on it.
			updateForm.removeCommand(downloadCommand);
			updateForm.addCommand(searchCommand);
			statusItem.setText(searchPrompt);
			display.setCurrent(updateForm);
		}
		else if (command == searchCommand)
		{
			// A new check starts only when none is running.
			if (checkThread == null || !checkThread.isAlive())
			{
				checkThread = null;
				checkThread = new UpdateCheckThread(this);
				checkThread.start();
			}
        }
		else if (command == downloadCommand)
		{
			try
			{
				midlet.platformRequest(downloadUrl);
			}
			catch (ConnectionNotFoundException ex)
			{
				ex.printStackTrace();
				showError("Unable to download the new version automatically");
			}
		}
	}

    private void showError(String errorText)
    {
        // After the alert closes, this About form is shown, even when the error came from
        // updateForm.
        display.setCurrent(new Alert(null, errorText, null, AlertType.ERROR), this);
    }
}
