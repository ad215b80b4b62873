/*
 * Creates scratch files in the temporary folder named by the settings, records each one's URL, and
 * deletes them all on close.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Temporary files in the folder of the settings.
 */
public final class FileOps {

	private final TempFolderSettings settings;

	/**
	 * URLs of the files that open created.
	 */
	private final Vector created = new Vector();

	public FileOps(final TempFolderSettings settings) {
		this.settings = settings;
	}

	/**
	 * Creates, or replaces, the file name in the temporary folder and returns it open.
	 */
	public FileConnection open(final String name) throws IOException {
		// tempPath is read at each call, so a changed setting applies to the next file.
		FileConnection file = (FileConnection) Connector.open("file://" + settings.tempPath + name);
		if (file.exists()) {
			file.delete();
		}
		file.create();
		// The URL the connection reports is what close reopens.
		created.addElement(file.getURL());
		return file;
	}

	/**
	 * Deletes the files that open created.
	 */
	public void close() throws IOException {
		// Files already gone are skipped; the list is emptied only after every file was handled.
		for (int i = 0; i < created.size(); i++) {
			FileConnection file = (FileConnection) Connector.open((String) created.elementAt(i));
			if (file.exists()) {
				file.delete();
			}
			file.close();
		}
		created.removeAllElements();
	}
}
