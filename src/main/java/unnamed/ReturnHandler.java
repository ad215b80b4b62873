/*
 * Callback that moves the display back from a given screen once its background work has finished.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Takes the user back from a screen whose operation finished in background.
 */
public interface ReturnHandler {

	void returnFrom(Displayable from);
}
