/*
 * Sends each text to one shared ticker and to the logger, at info level for status and error level
 * for errors. The ticker therefore shows only the latest message, while the log keeps them all.
 */
package unnamed;

import javax.microedition.lcdui.Ticker;

/**
 * The status line of the main browser: a ticker, whose texts are logged too.
 */
public final class StatusBar {

	public final Ticker ticker = new Ticker("");

	public void setStatus(final String text) {
		ticker.setString(text);
		Logger.getInstance().info(text);
	}

	public void showError(final String text) {
		ticker.setString(text);
		Logger.getInstance().error(text);
	}
}
