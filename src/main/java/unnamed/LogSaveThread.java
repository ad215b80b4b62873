/*
 * Writes every kept log line, in UTF-8 with a newline after each, to a file at the typed URL,
 * replacing an older file, then shows a saved or error alert over the return screen.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

/**
 * Writes the kept log to the path typed in the log settings.
 */
public final class LogSaveThread extends Thread {

	private final LogSettings settings;
	private final Displayable returnScreen;

	public LogSaveThread(final LogSettings settings, final Displayable returnScreen) {
		this.settings = settings;
		this.returnScreen = returnScreen;
	}

	public void run() {
		Logger logger = Logger.getInstance();
		try {
			// The field's text is used as the whole file URL, opened for reading and writing.
			FileConnection file = (FileConnection) Connector.open(settings.preserveField.getString());
			try {
				if (file.exists()) {
					file.delete();
				}
				file.create();
				OutputStream out = file.openOutputStream();
				for (int i = 0; i < logger.messages.size(); i++) {
					out.write((logger.messages.elementAt(i) + "\n").getBytes("UTF-8"));
				}
				// The output stream is closed before the connection, which the finally block
				// closes.
				out.close();
			} finally {
				file.close();
			}
			settings.display.setCurrent(settings.savedAlert, returnScreen);
		} catch (Exception e) {
			logger.error("Log couldn't be saved: " + e.toString());
			settings.display.setCurrent(new Alert("Error", "Log couldn't be saved: " + e.toString(), null,
					AlertType.ERROR), returnScreen);
		}
	}
}
