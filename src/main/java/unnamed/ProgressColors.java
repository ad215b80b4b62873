/*
 * Fixed colours for the progress drawing as 0xRRGGBB values: a grey border and a green bar come
 * from getters, while the text colour is a public static that other code can reassign.
 */
package unnamed;

/**
 * Colours of the progress screens and the viewer's progress bar.
 */
public final class ProgressColors {

	/**
	 * Text colour, drawn on black.
	 */
	public static int foreground = 0xFFFFFF;

	public static int getBorderColor() {
		return 0x808080;
	}

	public static int getBarColor() {
		return 0x00C000;
	}
}
