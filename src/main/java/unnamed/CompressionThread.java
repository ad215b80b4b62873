package unnamed;

import com.malcolmsoft.deflib.CompressedDataException;
import com.malcolmsoft.powergrasp.PowerGrasp;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The thread object for performing gzip compression or decompression in the
 * background
 */
public final class CompressionThread extends Thread {

	/**
	 * External PowerGrasp object.
	 */
	private final PowerGrasp context;

	/**
	 * The source file URL and the destination folder URL.
	 */
	private final String sourcePath;
	private final String destPath;

	/**
	 * Listener passed to the progress screen.
	 */
	private final ProgressListener callback;

	/**
	 * Creates a new compression/decompression thread for the given PowerGrasp
	 * instance.
	 */
	public CompressionThread(final PowerGrasp context, final String sourcePath, final String destPath,
			final ProgressListener callback) {
		this.context = context;
		this.sourcePath = sourcePath;
		this.destPath = destPath;
		this.callback = callback;
	}

	/**
	 * Thread's body - do the compression or decompression.
	 */
	public void run() {
		FileConnection source = null;
		FileConnection targetFile = null;
		try {
			if (PowerGrasp.isCompressing(context)) { // File compression thread
				source = (FileConnection) Connector.open(sourcePath, Connector.READ);

				// The output goes into the destination folder as the source name plus ".gz".
				targetFile = (FileConnection) Connector.open(destPath + source.getName() + ".gz");

				// An existing target is deleted first, so it is always overwritten.
				if (targetFile.exists()) {
					targetFile.delete();
				}
				targetFile.create();

				// a new progress screen is needed
				PowerGrasp.setCompressProgress(context, null);
				PowerGrasp.setCompressProgress(context,
						new ProgressForm("Compress to gzip", PowerGrasp.getDisplay(context), callback, 1));
				PowerGrasp.getProgressForm(context).showProgress(FileNames.displayName(targetFile.getName()),
						2);
				PowerGrasp.getDisplay(context).setCurrent(PowerGrasp.getProgressForm(context));

				PowerGrasp.gzipStream(context, source, targetFile);

				targetFile.close();
				source.close();

				PowerGrasp.finishOperation(context);
			} else { // Decompression thread
				PowerGrasp.setUnpackProgress(context, null);
				PowerGrasp.setUnpackProgress(context,
						new ProgressForm("Unpacking", PowerGrasp.getDisplay(context), callback, -1));

				// The unpack form is shown before the source is even opened.
				PowerGrasp.getDisplay(context).setCurrent(PowerGrasp.getUnpackForm(context));

				source = (FileConnection) Connector.open(sourcePath, Connector.READ);

				// Gzip name processing
				targetFile = (FileConnection) Connector.open(destPath
						+ source.getName().substring(0, source.getName().length() - ".gz".length()));

				// Open the target file
				if (targetFile.exists()) {
					targetFile.delete();
				}
				targetFile.create();

				// Actually gunzip the data
				PowerGrasp.gunzipStream(source, targetFile);
				targetFile.close();
				source.close();

				PowerGrasp.finishOperation(context);
			}
		} catch (IOException e) {
			PowerGrasp.reportError(context, e);
		} catch (CompressedDataException e) {
			PowerGrasp.reportError(context, e);
		} finally {
			// Closing a connection that is already closed has no effect.
			try {
				if (targetFile != null) {
					targetFile.close();
				}
				if (source != null) {
					source.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
