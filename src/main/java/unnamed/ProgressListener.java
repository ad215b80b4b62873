package unnamed;

/**
 * Listener of a running operation's progress screens.
 */
public interface ProgressListener extends ProgressSink {
}
