/*
 * A full-screen progress canvas for a file operation. showProgress is called once per file: it
 * advances the file counter, sets a verb from the action code, fits the name to the screen width,
 * and resets the byte counters. bytesDone and bytesTotal are public, so progress within a file can
 * be set from outside. Once returnTarget is set, a back prompt appears and FIRE hands control back
 * to it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressForm extends TitledCanvas
{
	private final Font nameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * A totalFiles of -1 hides the file section. fileIndex counts calls to showProgress.
	 */
	private int totalFiles = -1, fileIndex = 0;
	private String actionLabel = null;
	private String displayName;
	/**
	 * A bytesTotal of -1 hides the byte line.
	 */
	public long bytesDone = 0, bytesTotal = -1;
	ReturnHandler returnTarget;

	public ProgressForm(String title, Display display, ProgressSink sink, int totalFiles)
	{
		super(title, display, sink);
		this.totalFiles = totalFiles;
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
	}

	public final void showProgress(String fileName, int code)
	{
		// The counter advances before drawing, so the first file shows as 1/N.
		fileIndex++;
		switch (code)
		{
		case 1:
			actionLabel = "Copying: ";
			break;
		case 2:
			actionLabel = "Adding: ";
			break;
		case 3:
			actionLabel = "Moving: ";
			break;
		default:
			actionLabel = "Processing: ";
		}
		try
		{
			// If fitting throws, displayName keeps the previous file's name.
			displayName = FileNames.fitToWidth(fileName, nameFont, width - 5);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println("Processed string (maxWidth - " + (width - 5) + "):" + fileName);
		}
		bytesDone = 0L;
		bytesTotal = -1L;
		repaint();
		// Forces the paint to finish before returning, so the new file shows even during a
		// blocking copy.
		serviceRepaints();
	}

	public final void paint(Graphics g)
	{
		super.paint(g);

		// Rows are multiples of the text font height: counter at row 2, verb at 4, name at 5,
		// bytes at 6, prompt at 8.
		if (totalFiles != -1)
		{
			g.setFont(textFont);
			if (totalFiles != 1)
			{
				g.drawString("Process file: " + fileIndex + "/" + totalFiles, 5, 2 * textFont.getHeight(), 0);
			}
			if (displayName != null)
			{
				g.drawString(actionLabel, 5, 4 * textFont.getHeight(), 0);
				g.setFont(nameFont);
				g.drawString(displayName, 5, 5 * textFont.getHeight(), 0);
			}
		}
		if (bytesTotal != -1)
		{
			g.setFont(smallFont);
			// Integer division: 1536 bytes show as 1 Kb. The line moves up to row 2 when there is
			// no file section.
			g.drawString("Processed: " + bytesDone / 1024 + "/" + bytesTotal / 1024 + " Kb",
					5, (totalFiles == -1 ? 2 : 6) * textFont.getHeight(), 0);
		}

		if (returnTarget != null)
		{
			g.setFont(textFont);
			g.drawString("Press 5, to go back", 5, 8 * textFont.getHeight(), 0);
		}

	}

	public final void keyPressed(int key)
	{
		super.keyPressed(key);
		if (getGameAction(key) == FIRE && returnTarget != null)
		{
			returnTarget.returnFrom(this);
			// Cleared so that returnFrom runs only once and the prompt is gone on the next
			// repaint.
			returnTarget = null;
		}
	}
}
