/*
 * Contract for a screen that can display itself again and that handles commands forwarded from a
 * folder browser, together with the URLs of the highlighted entry and the open folder.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * A screen that can be shown again, and that takes the commands of a folder browser.
 */
public interface SettingsSource {

	void showSelf(Displayable returnScreen);

	/**
	 * parameters[0] is the URL of the highlighted entry (or of the open folder), parameters[1]
	 * the URL of the open folder.
	 */
	void onCommand(Displayable source, Command command, String[] parameters);
}
