/*
 * A text box where the user types a file name. Ok and Cancel go to the listener the caller passes
 * in. getFileName runs the typed text through sanitize, which replaces each character in
 * invalidChars with '-' and drops a single trailing '-'.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FileNameBox extends TextBox
{
	/**
	 * These characters are replaced with '-' wherever they appear in the name.
	 */
	private static final char[] invalidChars = new char[] {'|', '\\', '?', '*', '<', '"', ':', '>', '/'};

	public static Command okCommand = new Command("Ok", Command.OK, 1);
	private static Command cancelCommand = new Command("Cancel", Command.BACK, 2);

	public FileNameBox(String caption, CommandListener listener)
	{
		// Starts empty, holds at most 128 characters, and accepts any input.
		super(caption, "", 128, TextField.ANY);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(listener);
	}

	public FileNameBox(CommandListener listener)
	{
		this("Enter name", listener);
	}

	public final String getFileName()
	{
		return sanitize(getString());
	}

	/**
	 * Returns null for null or empty input. Otherwise the result is never longer than the input:
	 * "a/b?" becomes "a-b-", whose final dash is cut to give "a-b".
	 */
	public static String sanitize(String str)
	{
		if (str == null || str.equals(""))
		{
			return null;
		}

		char[] chars = str.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			for (int c = 0; c < invalidChars.length; c++)
			{
				if (chars[i] == invalidChars[c])
				{
					chars[i] = '-';
				}
			}
		}

		// Only one trailing dash is removed, whether it was typed or produced here, so "?" ends up
		// as an empty string rather than null.
		if (chars[chars.length - 1] == '-')
		{
			return new String(chars, 0, chars.length - 1);
		}
		return new String(chars);
	}
}
