/*
 * A titled form to which the logger appends each log line.
 */
package unnamed;

import javax.microedition.lcdui.Form;

/**
 * Shows the log; the logger appends its lines.
 */
public final class Console extends Form {

	public Console(final String title) {
		super(title);
	}
}
