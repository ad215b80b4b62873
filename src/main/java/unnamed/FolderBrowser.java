/*
 * A List that walks the file system: open fills it with one folder's names, and commandAction
 * either navigates or passes the command to the SettingsSource listener with a two-URL array. url
 * holds the last folder that listed without error, since a failed listing keeps the old entries
 * and url. Drive and folder names end in '/', which is how folders are told from files.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the file system: the drives at the root path, else ".." and the entries of the open
 * folder. Select opens a folder in place; every other command goes to the listener.
 */
public final class FolderBrowser extends List implements CommandListener {

	/**
	 * Shared by every browser; listeners compare the command they get against these.
	 */
	public static Command okCommand = new Command("Ok", Command.OK, 1);
	public static Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

	private static final String UP = "..";

	private final SettingsSource listener;
	private final Displayable returnScreen;
	/**
	 * When false only folders are listed, as in the folder picker of the settings.
	 */
	private final boolean showFiles;
	private final boolean showHidden;
	/**
	 * May stay null; then a failed listing shows no alert.
	 */
	private Display display;

	/**
	 * URL of the open folder, ending in '/'.
	 */
	private String url;

	/**
	 * Kept for the settings; a List draws no animation.
	 */
	private boolean browserAnimation;
	private boolean contextAnimation;

	public FolderBrowser(final String title, final String url, final SettingsSource listener,
			final Displayable returnScreen, final boolean showFiles, final boolean showHidden, final boolean withOk,
			final boolean withCancel) {
		super(title, List.IMPLICIT);
		this.listener = listener;
		this.returnScreen = returnScreen;
		this.showFiles = showFiles;
		this.showHidden = showHidden;
		if (withOk) {
			addCommand(okCommand);
		}
		if (withCancel) {
			addCommand(cancelCommand);
		}
		setCommandListener(this);
		// This first listing runs before setDisplay can be called, so an error here is only
		// logged.
		open(url);
	}

	public void setDisplay(final Display display) {
		this.display = display;
	}

	public Displayable getReturnScreen() {
		return returnScreen;
	}

	public void setBrowserAnimation(final boolean browserAnimation) {
		this.browserAnimation = browserAnimation;
	}

	public void setContextAnimation(final boolean contextAnimation) {
		this.contextAnimation = contextAnimation;
	}

	/**
	 * Lists the open folder again.
	 */
	public void refresh() {
		open(url);
	}

	private void open(final String folderUrl) {
		Vector names = new Vector();
		try {
			Enumeration entries;
			// At the root the drives are listed and there is no '..' entry.
			if (folderUrl.equals(PathConstants.getRootPath())) {
				entries = FileSystemRegistry.listRoots();
			} else {
				names.addElement(UP);
				FileConnection folder = (FileConnection) Connector.open(folderUrl, Connector.READ);
				try {
					// The '*' filter matches every name; showHidden decides whether hidden entries
					// are listed.
					entries = folder.list("*", showHidden);
				} finally {
					folder.close();
				}
			}
			while (entries.hasMoreElements()) {
				String name = (String) entries.nextElement();
				if (showFiles || name.endsWith("/")) {
					names.addElement(name);
				}
			}
		} catch (IOException e) {
			Logger.getInstance().error("Unable to list " + folderUrl + ": " + e.toString());
			if (display != null) {
				display.setCurrent(new Alert("Error", "Unable to open " + folderUrl, null, AlertType.ERROR), this);
			}
			return;
		}
		// The list is replaced only after the whole listing succeeded.
		url = folderUrl;
		deleteAll();
		for (int i = 0; i < names.size(); i++) {
			append((String) names.elementAt(i), null);
		}
	}

	public void commandAction(final Command command, final Displayable displayable) {
		int index = getSelectedIndex();
		// An empty list has no selection, which is treated like '..'.
		String name = index < 0 ? UP : getString(index);
		if (command == SELECT_COMMAND && name.equals(UP)) {
			if (!url.equals(PathConstants.getRootPath())) {
				String folder = url.substring(0, url.length() - 1);
				open(folder.substring(0, folder.lastIndexOf('/') + 1));
			}
		} else if (command == SELECT_COMMAND && name.endsWith("/")) {
			open(url + name);
		} else {
			// The listener gets the chosen entry's URL, or the open folder's own for '..', then
			// the open folder's URL; a folder's URL keeps its trailing '/'.
			listener.onCommand(this, command, new String[] { name.equals(UP) ? url : url + name, url });
		}
	}
}
