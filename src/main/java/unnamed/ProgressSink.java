/*
 * Single-method callback through which a progress screen reports its state code.
 */
package unnamed;

/**
 * Hears the state of a progress screen: 1 when key 9 minimizes it, 2 when it is shown again.
 */
public interface ProgressSink {

	void notifyState(int state);
}
