/*
 * A background thread for UpdateForm's Search command. It sets a status line, calls
 * UpdateChecker.checkVersion with the midlet and download URL, and reports the result in
 * statusItem. When a version comes back, it swaps Search for Download on the update form.
 * UpdateForm's Back sets cancelled, so the thread does not touch the form after the blocking call
 * returns.
 */
package unnamed;

import java.io.IOException;

final class UpdateCheckThread extends Thread
{
	/** Set to <code>true</code> if the update operation was canceled **/
	volatile boolean cancelled;

	private final UpdateForm owner;

	UpdateCheckThread(UpdateForm owner)
	{
		super();
		this.owner = owner;
		cancelled = false;
	}

	public final void run()
	{
		try
		{
			owner.statusItem.setText("Check for updates");
			String newVersion = UpdateChecker.checkVersion(owner.midlet,
					owner.downloadUrl);
            // Checked after the network call, which may block long after the user has left.
            if (cancelled)
            {
				return;
            }
			// Null is shown as having the latest version. Otherwise both the new version and the
			// installed MIDlet-Version are displayed.
			if (newVersion == null)
			{
				owner.statusItem.setText("Installed latest version");
			}
			else
			{
				owner.statusItem.setText("A new version: " + newVersion +
						"\nCurrent version: " + owner.midlet.getAppProperty("MIDlet-Version"));
				owner.updateForm.removeCommand(owner.searchCommand);
				owner.updateForm.addCommand(owner.downloadCommand);
			}
		}
		catch (IOException ex)
		{
			// Cancelled checks fail silently. Otherwise the message asks the user to press Search
			// again.
			if (cancelled)
            {
				return;
            }
			owner.statusItem.setText(owner.networkError);
			ex.printStackTrace();
		}
		catch (Exception ex)
		{
			if (cancelled)
            {
				return;
            }
			owner.statusItem.setText("Error occurred while checking for updates");
			ex.printStackTrace();
		}
	}
}
