package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Common base of the program's canvases.
 */
public abstract class BaseCanvas extends Canvas {
}
