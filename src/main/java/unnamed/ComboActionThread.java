/*
 * Runs the detector's action with the given id on a thread of its own; id indexes the actions
 * array directly.
 */
package unnamed;

/**
 * Runs the action of a detected key combination.
 */
public final class ComboActionThread extends Thread {

	private final KeyComboDetector detector;
	private final int id;

	public ComboActionThread(final KeyComboDetector detector, final int id) {
		this.detector = detector;
		this.id = id;
	}

	public void run() {
		detector.actions[id].run();
	}
}
