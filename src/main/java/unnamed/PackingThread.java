package unnamed;

import com.malcolmsoft.powergrasp.PowerGrasp;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The thread object for executing packing process.
 */
public final class PackingThread extends Thread {

	/**
	 * External PowerGrasp object.
	 */
	private final PowerGrasp context;

	/**
	 * True if gzip compression is needed too.
	 */
	private final boolean gzipMode;

	/**
	 * Application passed to the progress screen.
	 */
	private final PowerGrasp app;

	/**
	 * Creates new packing thread for the given PowerGrasp instance.
	 */
	public PackingThread(final PowerGrasp context, final boolean gzipMode, final PowerGrasp app) {
		this.context = context;
		this.gzipMode = gzipMode;
		this.app = app;
	}

	@Override
	public void run() {
		FileConnection source = null;
		FileConnection target = null;
		try {
			// Create the temporary file for gzip compression.
			if (gzipMode && PowerGrasp.isCompressing(context)) {
				PowerGrasp.getStatusBar(context).setStatus("Creating temp file");
				source = PowerGrasp.getFileOps(context).open(
						PowerGrasp.getTargetName(context).substring(0, PowerGrasp.getTargetName(context).length() - ".gz".length()));
				PowerGrasp.getPacker(context).setTempUrl(source.getURL());
				source.close();
			}

			// Start the packer of PowerGrasp application
			PowerGrasp.getStatusBar(context).setStatus("Starting packing process...");
			PowerGrasp.getPacker(context).start();

			// Gzip the file if needed
			if (gzipMode) {
				// The gzip input is whatever file the packer wrote.
				String sourceUrl = PowerGrasp.getPacker(context).getSourceUrl();
				String targetUrl = PowerGrasp.getGzipTarget(context);

				PowerGrasp.getStatusBar(context).setStatus("Gzipping " + sourceUrl + " to " + targetUrl);

				PowerGrasp.setCompressProgress(context, null);
				PowerGrasp.setCompressProgress(context,
						new ProgressForm("Gzip compression", PowerGrasp.getDisplay(context), app, 1));
				PowerGrasp.getProgressForm(context).showProgress(FileNames.displayName(targetUrl), 2);

				// The progress screen is shown only in foreground mode; in background mode it is
				// created but not displayed.
				if (!PowerGrasp.isBackground(context)) {
					PowerGrasp.getDisplay(context).setCurrent(PowerGrasp.getProgressForm(context));
				}

				// Open source file
				source = (FileConnection) Connector.open(sourceUrl);

				// Open target file
				target = (FileConnection) Connector.open(targetUrl);

				if (target.exists()) {
					target.delete();
				}
				target.create();

				// Perform compression
				PowerGrasp.gzipStream(context, source, target);

				// Correct name
				if (PowerGrasp.getTargetName(context) != null
						&& !target.getName().equalsIgnoreCase(PowerGrasp.getTargetName(context))) {
					UrlNotifier.notifyUrl("file://" + target.getPath() + PowerGrasp.getTargetName(context));

					target.rename(PowerGrasp.getTargetName(context));
				}

				// Close files
				target.close();
				source.close();
			}

			// Finish in background or in foreground
			if (PowerGrasp.isBackground(context)) {
				// In background mode the progress form returns to the application when done.
				PowerGrasp.getProgressForm(context).returnTarget = app;
				PowerGrasp.finishBackground(context);
			} else {
				PowerGrasp.finishForeground(context);
			}
			PowerGrasp.getFileOps(context).close();
		} catch (Exception e) {
			// On any failure the packer's temporary files are removed first. A cleanup error is
			// logged and shown, but the original error is still reported afterwards.
			try {
				// Close the connections that the failure left open
				if (target != null) {
					target.close();
				}
				if (source != null) {
					source.close();
				}
				// Cleanup temporary files
				PowerGrasp.getPacker(context).cleanup();
			} catch (IOException error) {
				error.printStackTrace();
				PowerGrasp.getStatusBar(context).showError(error.toString());
			}
			PowerGrasp.reportError(context, e, PowerGrasp.getTaskName(context));
		}
	}

}
