/*
 * Downloads a JAD file over HTTP and takes the value after its MIDlet-Version key. It compares
 * that value, field by numeric field, with the running MIDlet's own MIDlet-Version property. A
 * non-200 reply or a JAD without the key surfaces as an IOException; otherwise the remote version
 * is returned when it is strictly newer, else null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class UpdateChecker {

	private static final String VERSION_KEY = "MIDlet-Version:";

	/**
	 * Reads the JAD at url and returns its MIDlet-Version when it is newer than the running one,
	 * else null.
	 */
	public static String checkVersion(final MIDlet midlet, final String url) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(url);
		StringBuffer jad = new StringBuffer();
		try {
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			int c;
			// Each byte is widened to a char one to one, so the ASCII key and the version digits
			// are matched exactly as sent.
			while ((c = in.read()) != -1) {
				jad.append((char) c);
			}
			in.close();
		} finally {
			// Runs in finally, so the connection is closed even when the status check throws.
			connection.close();
		}
		String text = jad.toString();
		int start = text.indexOf(VERSION_KEY);
		if (start < 0) {
			throw new IOException("No " + VERSION_KEY + " in " + url);
		}
		// The value runs to the next newline, or to the end of the text when the key sits on a
		// last line without one; trim also drops a trailing carriage return.
		int end = text.indexOf('\n', start);
		String version = text.substring(start + VERSION_KEY.length(), end < 0 ? text.length() : end).trim();
		// Only a strictly newer remote version is returned; an equal or older one gives null.
		return compare(version, midlet.getAppProperty("MIDlet-Version")) > 0 ? version : null;
	}

	/**
	 * Compares two versions number by number; a missing number counts as 0.
	 */
	private static int compare(final String a, final String b) {
		int i = 0;
		int j = 0;
		// Example: compare("1.10.0", "1.2.9") finds 1 equal to 1, then compares 10 with 2 and
		// returns 8, so 1.10 counts as newer even though it sorts lower as text.
		while (i < a.length() || j < b.length()) {
			int endA = a.indexOf('.', i) < 0 ? a.length() : a.indexOf('.', i);
			int endB = b.indexOf('.', j) < 0 ? b.length() : b.indexOf('.', j);
			// Once one string is used up its fields read as 0, so "1.2" and "1.2.0" compare equal;
			// a field that is not a number throws NumberFormatException.
			int numberA = i < a.length() ? Integer.parseInt(a.substring(i, endA)) : 0;
			int numberB = j < b.length() ? Integer.parseInt(b.substring(j, endB)) : 0;
			if (numberA != numberB) {
				return numberA - numberB;
			}
			// Steps past the dot; after the last field the index lands one past the length, which
			// the loop condition treats as used up.
			i = endA + 1;
			j = endB + 1;
		}
		return 0;
	}
}
