/*
 * String helpers for file names and URLs, plus a width fit that measures the text with the given
 * font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FileNames {

	/**
	 * The part of the name after its last '.', in lower case, or "" when there is none.
	 */
	public static String extension(final String name) {
		int dot = name.lastIndexOf('.');
		// Example: 'docs.TAR.GZ' gives 'gz', 'readme' gives '' and a trailing dot also gives ''.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	/**
	 * The last segment of a path or URL.
	 */
	public static String displayName(final String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * The text when it fits in maxWidth, else its longest head that fits with "..." after it.
	 */
	public static String fitToWidth(final String text, final Font font, final int maxWidth) {
		if (font.stringWidth(text) <= maxWidth) {
			return text;
		}
		int length = text.length();
		// Drops one character at a time until the head plus '...' fits; if nothing fits, the
		// result is '...' alone.
		while (length > 0 && font.stringWidth(text.substring(0, length) + "...") > maxWidth) {
			length--;
		}
		return text.substring(0, length) + "...";
	}

	public static int countChar(final String text, final char c) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}
}
