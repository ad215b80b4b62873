/*
 * Background thread that, every quarter second, sets the viewer's progress width from the player's
 * media time over its duration and repaints. It stops once the viewer holds a different player
 * from the one captured at construction, or when that player throws or the thread is interrupted.
 */
package unnamed;

import javax.microedition.media.Player;

/**
 * Advances the viewer's progress bar while the player it started with plays.
 */
public final class ProgressTicker extends Thread {

	private final MediaViewer viewer;
	private final Player player;

	public ProgressTicker(final MediaViewer viewer) {
		this.viewer = viewer;
		this.player = MediaViewer.getPlayer(viewer);
	}

	public void run() {
		try {
			// Compares by identity, so replacing or dropping the viewer's player ends this ticker
			// even if the new player is playing.
			while (MediaViewer.getPlayer(viewer) == player) {
				// a player may report a duration of 0, which gives no progress to show
				if (MediaViewer.getDuration(viewer) > 0) {
					// Multiplies before dividing so the fraction is not truncated to 0; for
					// example, a 240 px canvas at 30 s of 120 s gives 60 px.
					MediaViewer.setProgressWidth(viewer, (int) (MediaViewer.getCanvasWidth(viewer) * player.getMediaTime()
							/ MediaViewer.getDuration(viewer)));
					viewer.repaint();
				}
				Thread.sleep(250);
			}
		} catch (IllegalStateException e) {
			// the player was closed between two ticks
		} catch (InterruptedException e) {
		}
	}
}
