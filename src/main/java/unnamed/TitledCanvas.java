/*
 * A full-screen canvas base. It draws a black background, a centered title and a "9 - Minimize"
 * hint. keyPressed feeds keys to an optional KeyComboDetector and treats 9 as minimize: it tells
 * the sink state 1 and hides the app with setCurrent(null). showNotify reports state 2.
 * ProgressForm calls super.paint, then draws below the title row.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TitledCanvas extends BaseCanvas
{
	private ProgressSink sink;
	private Display display;

	protected int width;
	protected int height;
	protected String title; 
	protected final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * The title row is one font height tall. bodyHeight is the space left below it.
	 */
	protected int fontHeight = textFont.getHeight();

	protected int bodyHeight;

    /**
     * minimizeVisible controls only the hint. minimizeEnabled controls both the hint and the 9
     * key.
     */
    protected boolean minimizeVisible = true;
    protected boolean minimizeEnabled = true;

	public KeyComboDetector keyCombo;

	public TitledCanvas(String title, Display display, ProgressSink sink)
	{
		super();
		this.title = title;
		this.display = display;
		this.sink = sink;
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		bodyHeight = height - fontHeight;
	}

	public TitledCanvas(String title)
	{
		this(title, null, null);
	}

	public TitledCanvas()
	{
		this(null, null, null);
	}

	public void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(ProgressColors.foreground);
		g.setFont(textFont);
        if (title != null)
        {
			g.drawString(title, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }
        // The hint needs a display, because minimizing goes through it.
        if (minimizeEnabled && display != null && minimizeVisible)
        {
			g.drawString("9 - Minimize", 5, height, Graphics.BOTTOM | Graphics.LEFT);
        }
	}
	
	public void keyPressed(int key)
	{
		// Example: with combinations {{1,2,3}} and start keys {1}, pressing 1, 2, 3 resets the
		// count and starts the action thread with id 0. Pressing 1 then 4 matches no prefix, so
		// the buffer empties. The 4 is not retried as a new start.
		if (keyCombo != null)
		{
			KeyComboDetector combo = keyCombo;
			boolean accepted = true;
			// a new combination may only begin with one of the start keys
			if (combo.pressedCount == 0)
			{
				accepted = false;
				for (int i = 0; i < combo.startKeys.length; i++)
				{
					if (combo.startKeys[i] == key)
					{
						accepted = true;
						break;
					}
				}
			}
			if (accepted)
			{
				// pressed must hold as many keys as the longest combination.
				combo.pressed[combo.pressedCount++] = key;
				boolean prefixFound = false;
				for (int id = 0; id < combo.combinations.length; id++)
				{
					int[] sequence = combo.combinations[id];
					boolean matches = true;
					for (int j = 0; j < combo.pressedCount; j++)
					{
						if (combo.pressed[j] != sequence[j])
						{
							matches = false;
							break;
						}
					}
					if (matches)
					{
						prefixFound = true;
						if (combo.pressedCount == sequence.length)
						{
							combo.pressedCount = 0;
							Logger.getInstance().info("Combination detected with id " + id);
							new ComboActionThread(combo, id).start();
							break;
						}
					}
				}
				// the pressed keys start no combination, so start over
				if (!prefixFound)
				{
					combo.pressedCount = 0;
				}
			}
		}

		switch (key)
		{
		case Canvas.KEY_NUM9:
			if (minimizeEnabled && display != null)
			{
				if (sink != null)
				{
					sink.notifyState(1);
				}
				// Under MIDP, a null current screen asks the platform to move the application to
				// the background.
				display.setCurrent(null);
			}
			break;
		}
	}

	protected void showNotify()
	{
		if (sink != null)
		{
			sink.notifyState(2);
		}
	}

	/**
	 * Recomputes the layout sizes so paint fills the new screen.
	 */
	protected void sizeChanged(int w, int h) 
	{
		width = w;
		height = h;
		bodyHeight = height - fontHeight;
		setFullScreenMode(true);
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Re-enables minimizing and supplies a display, so a canvas built without one gains the hint
	 * and the 9 key.
	 */
	public final void resume(Display display)
	{
		minimizeEnabled = true; 
		this.display = display;
	}
}
