/*
 * Runs the file manager. FolderBrowser passes each command, with the highlighted and open URLs, to
 * onCommand, which starts gunzipping, viewing, a settings screen or the archive name form. That
 * form's commands land in commandAction, which builds a Packer and a ProgressForm and starts a
 * PackingThread or CompressionThread that gets this instance. The fields selectedUrl, folderUrl,
 * taskName and compressing are overwritten by each command, so only one operation's state is held
 * at a time. The static methods take the instance as argument and expose those fields, the
 * finishing steps and error reporting to other classes.
 */
package com.malcolmsoft.powergrasp;

import com.malcolmsoft.deflib.CompressedDataException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ArchiveNameForm;
import unnamed.CompressionThread;
import unnamed.FileNames;
import unnamed.FileOps;
import unnamed.FolderBrowser;
import unnamed.LogSettings;
import unnamed.Logger;
import unnamed.MediaFormat;
import unnamed.MediaViewer;
import unnamed.Packer;
import unnamed.PackingThread;
import unnamed.PathConstants;
import unnamed.ProgramSettings;
import unnamed.ProgressForm;
import unnamed.ProgressListener;
import unnamed.ReturnHandler;
import unnamed.SettingsSource;
import unnamed.StatusBar;
import unnamed.UpdateForm;

/**
 * The MIDlet: a browser of the phone's files, whose commands pack, unpack and view them.
 */
public final class PowerGrasp extends MIDlet implements CommandListener, SettingsSource, ProgressListener,
		ReturnHandler {

	/**
	 * The formats of a new archive, in the order ArchiveNameForm shows them; the first extension
	 * of each is the one its packer writes.
	 */
	public static final MediaFormat[] mediaFormats = {
			new MediaFormat("ZIP", new String[] { "zip" }, "application/zip"),
			new MediaFormat("TAR", new String[] { "tar", "tar.gz", "tgz" }, "application/x-tar") };

	/**
	 * Priorities 1 to 7 set the menu order; onCommand tells the commands apart by identity.
	 */
	private final Command packCommand = new Command("Pack", Command.SCREEN, 1),
			unpackCommand = new Command("Unpack", Command.SCREEN, 2),
			viewCommand = new Command("View", Command.SCREEN, 3),
			settingsCommand = new Command("Settings", Command.SCREEN, 4),
			logCommand = new Command("Log settings", Command.SCREEN, 5),
			aboutCommand = new Command("About", Command.SCREEN, 6),
			exitCommand = new Command("Exit", Command.EXIT, 7);

	/**
	 * Its ticker is put on the browser in startApp.
	 */
	private final StatusBar statusBar = new StatusBar();
	private Display display;
	private FolderBrowser browser;
	private LogSettings logSettings;
	private ProgramSettings settings;
	private FileOps fileOps;
	private MediaViewer viewer;
	private ArchiveNameForm nameForm;
	private Packer packer;
	private ProgressForm compressProgress;
	private ProgressForm unpackProgress;

	/**
	 * What the commands work on: the highlighted entry and the open folder.
	 */
	private String selectedUrl;
	private String folderUrl;

	/**
	 * The archive's name as chosen, and the name its packer writes.
	 */
	private String targetName;
	private String packName;
	/**
	 * Names the task in the done and error alerts: Packing, Compressing or Unpacking.
	 */
	private String taskName;
	/**
	 * True for packing and compressing, false for unpacking; read through isCompressing.
	 */
	private boolean compressing;
	/**
	 * Set by notifyState and read through isBackground.
	 */
	private boolean background;

	protected void startApp() {
		// MIDP may call startApp again after pauseApp; a non-null display shows the screens
		// already exist, so they are not built twice.
		if (display != null) {
			return;
		}
		display = Display.getDisplay(this);
		// Files are listed as well as folders, hidden entries are not, and there is no Ok or
		// Cancel; every other command comes back to onCommand.
		browser = new FolderBrowser("Files", PathConstants.getRootPath(), this, null, true, false, false, false);
		browser.setDisplay(display);
		browser.setTicker(statusBar.ticker);
		browser.addCommand(packCommand);
		browser.addCommand(unpackCommand);
		browser.addCommand(viewCommand);
		browser.addCommand(settingsCommand);
		browser.addCommand(logCommand);
		browser.addCommand(aboutCommand);
		browser.addCommand(exitCommand);
		// Both settings screens are built once with the display and the browser; fileOps uses the
		// program settings as its temporary-folder settings.
		logSettings = new LogSettings(display, browser, null);
		settings = new ProgramSettings(display, browser);
		fileOps = new FileOps(settings);
		display.setCurrent(browser);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(final boolean unconditional) {
	}

	public void onCommand(final Displayable source, final Command command, final String[] parameters) {
		// parameters holds the selected entry's URL, or the open folder's own for '..', then the
		// open folder's URL, as FolderBrowser builds them.
		selectedUrl = parameters[0];
		folderUrl = parameters[1];
		if (command == packCommand) {
			// A new form each time; its commands come back to commandAction, which reads it
			// through nameForm.
			nameForm = new ArchiveNameForm(this);
			display.setCurrent(nameForm);
		} else if (command == unpackCommand) {
			// Only the last extension counts: 'a.tar.gz' is unpacked, while 'a.tgz' is refused
			// because extension returns 'tgz'.
			if (FileNames.extension(selectedUrl).equals("gz")) {
				compressing = false;
				taskName = "Unpacking";
				// The work runs on its own thread, so the command returns at once.
				new CompressionThread(this, selectedUrl, folderUrl, this).start();
			} else {
				alert(null, "Only gzip files (.gz) can be unpacked", AlertType.WARNING, browser);
			}
		} else if (command == viewCommand) {
			view();
		} else if (command == settingsCommand) {
			settings.showSelf(browser);
		} else if (command == logCommand) {
			display.setCurrent(logSettings);
		} else if (command == aboutCommand) {
			// The about texts come from the application descriptor properties; a site or update
			// command is added only when its property is present.
			UpdateForm about = new UpdateForm(this, browser, getAppProperty("MIDlet-Description"));
			about.siteUrl = getAppProperty("MIDlet-Info-URL");
			about.downloadUrl = getAppProperty("Update-JAD-URL");
			if (about.siteUrl != null) {
				about.addCommand(about.siteCommand);
			}
			if (about.downloadUrl != null) {
				about.addCommand(about.updateCommand);
			}
			display.setCurrent(about);
		} else if (command == exitCommand) {
			// notifyDestroyed ends the MIDlet directly; destroyApp is not called first.
			notifyDestroyed();
		}
	}

	private void view() {
		// The viewer is made on first use and kept for later views.
		if (viewer == null) {
			viewer = new MediaViewer();
			viewer.setSettingsSource(this);
		}
		try {
			// viewFile gets the file while it is open; the connection is closed right after, even
			// when viewFile throws.
			FileConnection file = (FileConnection) Connector.open(selectedUrl, Connector.READ);
			try {
				viewer.viewFile(FileNames.displayName(selectedUrl), file);
			} finally {
				file.close();
			}
			// The viewer is shown only when viewFile returned normally.
			display.setCurrent(viewer);
		} catch (Exception e) {
			Logger.getInstance().error("Cannot view " + selectedUrl + ": " + e.toString());
			alert("Error", "Cannot view " + FileNames.displayName(selectedUrl), AlertType.ERROR, browser);
		}
	}

	/**
	 * The commands of the archive name form.
	 */
	public void commandAction(final Command command, final Displayable displayable) {
		// Ok packs, passCommand compresses the selection as it is, and any other command returns
		// to the browser.
		if (command == ArchiveNameForm.okCommand) {
			String name = nameForm.getArchiveName();
			// A null name keeps the form shown, with a warning over it.
			if (name == null) {
				alert(null, "Enter the name of the archive", AlertType.WARNING, nameForm);
				return;
			}
			MediaFormat format = mediaFormats[nameForm.getFormatIndex()];
			String extension = format.extensions[nameForm.getExtensionIndex()];
			// Example: name 'docs', TAR and extension index 2 give targetName 'docs.tgz', packName
			// 'docs.tar' and gzip mode, since 'tgz' ends in 'gz'; ZIP gives 'docs.zip' for both
			// and no gzip.
			targetName = name + "." + extension;
			packName = name + "." + format.extensions[0];
			boolean gzipMode = extension.endsWith("gz");
			compressing = true;
			taskName = "Packing";
			try {
				// The constructor lists the files to pack, so an unreadable folder fails here
				// while the name form is still shown; the zip flag is true only for the first
				// format.
				packer = new Packer(selectedUrl, folderUrl + packName, format == mediaFormats[0],
						settings.getLevel(), settings.getBufferSize());
			} catch (IOException e) {
				// taskName is already 'Packing', so the error alert names the packing.
				reportError(this, e);
				return;
			}
			// The progress form gets the file count; the packer needs it before start, which
			// reports every entry to it.
			compressProgress = new ProgressForm("Packing", display, this, packer.getFileCount());
			packer.progress = compressProgress;
			display.setCurrent(compressProgress);
			// The thread gets this instance, which holds the packer, both names and the progress
			// form.
			new PackingThread(this, gzipMode, this).start();
		} else if (command == ArchiveNameForm.passCommand) {
			// Compressing reuses CompressionThread with compressing true, where unpacking sets it
			// false.
			compressing = true;
			taskName = "Compressing";
			new CompressionThread(this, selectedUrl, folderUrl, this).start();
		} else {
			display.setCurrent(browser);
		}
	}

	/**
	 * Shows the browser, listed again.
	 */
	public void showSelf(final Displayable returnScreen) {
		// refresh reads the open folder again, so files written meanwhile appear.
		browser.refresh();
		display.setCurrent(browser);
	}

	public void returnFrom(final Displayable from) {
		// Every return goes through showSelf, so the listing is always read again.
		showSelf(from);
	}

	/**
	 * State 1: the progress screen went to background; state 2: it is shown again.
	 */
	public void notifyState(final int state) {
		// Any state other than 1 counts as foreground.
		background = state == 1;
	}

	/**
	 * The alert is queued behind the screens set before it, which may not be shown yet.
	 */
	private void alert(final String title, final String text, final AlertType type, final Displayable next) {
		// The parameters are final so the Runnable can use them; it runs on the event thread,
		// after events already queued.
		display.callSerially(new Runnable() {
			public void run() {
				display.setCurrent(new Alert(title, text, null, type), next);
			}
		});
	}

	/**
	 * Like the methods below, takes the instance and reads or sets one of its private fields.
	 */
	public static boolean isCompressing(final PowerGrasp context) {
		return context.compressing;
	}

	/**
	 * Replaces the progress form that gzipStream and finishBackground use.
	 */
	public static void setCompressProgress(final PowerGrasp context, final ProgressForm form) {
		context.compressProgress = form;
	}

	public static ProgressForm getProgressForm(final PowerGrasp context) {
		return context.compressProgress;
	}

	/**
	 * unpackProgress is only stored and read through this method and getUnpackForm.
	 */
	public static void setUnpackProgress(final PowerGrasp context, final ProgressForm form) {
		context.unpackProgress = form;
	}

	public static ProgressForm getUnpackForm(final PowerGrasp context) {
		return context.unpackProgress;
	}

	public static Display getDisplay(final PowerGrasp context) {
		return context.display;
	}

	public static StatusBar getStatusBar(final PowerGrasp context) {
		return context.statusBar;
	}

	public static FileOps getFileOps(final PowerGrasp context) {
		return context.fileOps;
	}

	public static Packer getPacker(final PowerGrasp context) {
		return context.packer;
	}

	public static String getTargetName(final PowerGrasp context) {
		return context.targetName;
	}

	/**
	 * The gzip of the packed file, in the open folder; a name other than the chosen one is
	 * corrected after.
	 */
	public static String getGzipTarget(final PowerGrasp context) {
		return context.folderUrl + context.packName + ".gz";
	}

	public static boolean isBackground(final PowerGrasp context) {
		return context.background;
	}

	public static String getTaskName(final PowerGrasp context) {
		return context.taskName;
	}

	public static void finishOperation(final PowerGrasp context) {
		// Does the same as finishForeground.
		finishForeground(context);
	}

	public static void finishForeground(final PowerGrasp context) {
		// The browser is listed again first, so the new file shows behind the alert.
		context.browser.refresh();
		context.alert("Done", context.taskName + " finished", AlertType.CONFIRMATION, context.browser);
	}

	/**
	 * Shows the finished progress screen, which goes back to the browser on 5.
	 */
	public static void finishBackground(final PowerGrasp context) {
		context.display.setCurrent(context.compressProgress);
		// repaint makes the form draw its current, finished state.
		context.compressProgress.repaint();
	}

	public static void reportError(final PowerGrasp context, final Exception e) {
		// Uses the taskName of the last command that set it.
		reportError(context, e, context.taskName);
	}

	public static void reportError(final PowerGrasp context, final Exception e, final String taskName) {
		// The same text goes to the log and to the alert.
		Logger.getInstance().error(taskName + ": " + e.toString());
		context.browser.refresh();
		context.alert("Error", taskName + ": " + e.toString(), AlertType.ERROR, context.browser);
	}

	/**
	 * Gzips source into target at the level of the settings, in pieces of their buffer size.
	 */
	public static void gzipStream(final PowerGrasp context, final FileConnection source, final FileConnection target)
			throws IOException {
		// level is final so the anonymous subclass's initializer can read it; compressProgress
		// must be set before this is called.
		final int level = context.settings.getLevel();
		ProgressForm progress = context.compressProgress;
		// bytesTotal is the source size; copy adds each chunk to bytesDone.
		progress.bytesTotal = source.fileSize();
		byte[] buffer = new byte[context.settings.getBufferSize()];
		InputStream in = source.openInputStream();
		// buffer.length also sizes the stream's own buffer; the initializer runs after the
		// superclass constructor and sets the deflater's level before any data is written.
		OutputStream out = new GZIPOutputStream(target.openOutputStream(), buffer.length) {
			{
				def.setLevel(level);
			}
		};
		try {
			Packer.copy(in, out, buffer, progress);
		} finally {
			// Closing the gzip stream writes its trailer to the file; the input is closed after
			// it.
			out.close();
			in.close();
		}
	}

	/**
	 * Restores the data gzipped in source into target.
	 */
	public static void gunzipStream(final FileConnection source, final FileConnection target) throws IOException,
			CompressedDataException {
		InputStream in = source.openInputStream();
		OutputStream out = target.openOutputStream();
		try {
			// A fixed 4096-byte buffer and no progress form, so unpacking counts nothing.
			Packer.copy(new GZIPInputStream(in), out, new byte[4096], null);
		} catch (ZipException e) {
			throw new CompressedDataException();
		} catch (EOFException e) {
			throw new CompressedDataException();
		} finally {
			out.close();
			in.close();
		}
	}
}
