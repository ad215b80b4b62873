/*
 * A single shared logger made on first use by getInstance; write filters by level, then prints the
 * line, keeps it and adds it to the console when one is attached.
 */
package unnamed;

import java.util.Vector;

/**
 * The program's log. Levels: -1 off, 0 ERROR, 1 INFO, 2 FINE. A message within the level is
 * printed, kept, and appended to the attached console.
 */
public final class Logger {

	private static Logger instance;

	/**
	 * Starts at 0, so only errors are kept until setLevel raises it.
	 */
	private int level = 0;

	/**
	 * The kept lines, in the order they were logged.
	 */
	final Vector messages = new Vector();

	private Console console;

	public static synchronized Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public void error(final String message) {
		write(0, "ERROR: ", message);
	}

	public void info(final String message) {
		write(1, "INFO: ", message);
	}

	public void log(final String message) {
		write(2, "FINE: ", message);
	}

	private synchronized void write(final int messageLevel, final String prefix, final String message) {
		// A message passes when its level is at most the set one: level 1 keeps ERROR and INFO,
		// and level -1 keeps nothing.
		if (messageLevel > level) {
			return;
		}
		String line = prefix + message;
		System.out.println(line);
		messages.addElement(line);
		if (console != null) {
			console.append(line + "\n");
		}
	}

	/**
	 * Shows the kept lines on the console, and each new one after them.
	 */
	public synchronized void attachConsole(final Console console) {
		this.console = console;
		for (int i = 0; i < messages.size(); i++) {
			console.append(messages.elementAt(i) + "\n");
		}
	}
}
