/*
 * Shows an image or plays audio from a file, choosing the kind by its file extension. viewFile
 * clears the previous content, matches the extension against the image list and then the media
 * format table, and either decodes an image (scaled down to fit when a scaler was loaded) or
 * builds a Player over the file's stream. paint draws whichever of image, player progress bar or
 * wait message is current. The static accessors let ProgressTicker read the player, duration and
 * width and update progressWidth. goBack releases the media and hands control to settingsSource,
 * so setSettingsSource must be called before a back key or end of media arrives.
 */
package unnamed;

import com.malcolmsoft.powergrasp.FileViewingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * A canvas for viewing images and playing audio.
 */
public final class MediaViewer extends TitledCanvas implements PlayerListener {

	private SettingsSource settingsSource;

	/**
	 * Image extensions.
	 */
	private final static String[] imageExtensions = { "jpeg", "jpg", "gif", "png", "bmp", "svg", "wbmp" };

	/**
	 * These contants are used to indicate whether a file can be viewed as an
	 * image or as media.
	 */
	private static final int IMAGE = 0;
	private static final int MEDIA = 1;

	/**
	 * An array of supported media formats.
	 */
	private static final MediaFormat[] mediaFormats = {
			new MediaFormat("MP3", new String[] { "mp3" }, "audio/mp3"), new MediaFormat("MP4", new String[] { "mp4", "m4a" },
					"audio/mp4"), new MediaFormat("MIDI", new String[] { "mid", "midi", "kar" }, "audio/midi"),
			new MediaFormat("AMR", new String[] { "amr" }, "audio/amr"), new MediaFormat("AMR-WB", new String[] { "awb" },
					"audio/amr-wb"), new MediaFormat("WAVE", new String[] { "wav" }, "audio/wav"), new MediaFormat("WMA",
					new String[] { "wma" }, "audio/wma"), new MediaFormat("IMY", new String[] { "imy" }, "audio/iMelody"),
			new MediaFormat("EMY", new String[] { "emy" }, "audio/e-melody"), new MediaFormat("XMF", new String[] { "xmf" },
					"audio/mobile-xmf"), };

	/**
	 * All file name extensions supported by the viewer.
	 */
	public final static String[] allExtensions;

	static {
		// Image extensions come first, then each media format's extensions in table order;
		// duplicates are kept.
		Vector extensions = new Vector();
		for (int i = 0; i < imageExtensions.length; i++) {
			extensions.addElement(imageExtensions[i]);
		}
		for (int i = 0; i < mediaFormats.length; i++) {
			String[] exts = mediaFormats[i].extensions;
			for (int j = 0; j < exts.length; j++) {
				extensions.addElement(exts[j]);
			}
		}
		allExtensions = new String[extensions.size()];
		extensions.copyInto(allExtensions);
	}

	/**
	 * Image being shown.
	 */
	private Image image;

	/**
	 * Player to control for media viewing.
	 */
	private Player player;

	/**
	 * Stream that the player reads from while it plays; closed with the player.
	 */
	private InputStream mediaStream;

	/**
	 * Image scaler, or null if the device cannot resize images.
	 */
	private ImageScaler imageScaler;

	/**
	 * Duration of the viewed track.
	 */
	private long duration;

	/**
	 * Current width of progress bar.
	 */
	private int progressWidth;

	/**
	 * Creates the viewer and loads an image scaler if the device supports image
	 * post-processing.
	 */
	public MediaViewer() {
		// Check AMMS capabilities
		String ammsVersionString = System.getProperty("microedition.amms.version");
		Logger.getInstance().log("AMMS version: " + ammsVersionString);
		// A null property means no AMMS support, so imageScaler stays null and images are shown at
		// their own size.
		if (ammsVersionString != null) {
			// Check mandatory imagePostprocessing feature
			String postprocessingString = "imagepostprocessing";
			String capabilitiesString = System.getProperty("supports.mediacapabilities");
			Logger.getInstance().log("Media capabilities: " + capabilitiesString + ", " + postprocessingString + " required");
			if (capabilitiesString.indexOf(postprocessingString) >= 0) {
				// Load image scaler by reflection
				imageScaler = (ImageScaler) ClassLoaderUtil.newInstance("com.malcolmsoft.powergrasp.ImageResizer");
			}
		}
	}

	public void paint(final Graphics g) {
		if (image != null) {
			// Draw image
			g.fillRect(0, 0, width, height);
			g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else if (player != null) {
			super.paint(g);

			// Draw media progress bar
			g.setColor(ProgressColors.getBorderColor());
			// The border starts one pixel left of the canvas and is width + 1 wide, so its side
			// edges fall just outside the screen and only the top and bottom lines frame the
			// 3-pixel bar.
			g.drawRect(-1, (height - 3) / 2 - 1, width + 1, 4);
			g.setColor(ProgressColors.getBarColor());
			g.fillRect(0, (height - 3) / 2, progressWidth, 3);
		} else {
			super.paint(g);
			g.drawString("Please, wait...", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	/**
	 * Views the given file.
	 */
	public void viewFile(final String fileName, final FileConnection fileConnection) throws FileViewingException {
		System.out.println("Viewing file: " + fileConnection.getURL());
		// Clear
		clearMedia();
		// After clearMedia both image and player are null, so forcing a repaint here shows the
		// wait message before the blocking load below.
		title = null;
		repaint();
		serviceRepaints();

		// Determine the type
		String extension = FileNames.extension(fileConnection.getName());
		int type = -1;
		String mime = null;

		// Guess media type

		if (ArrayUtil.contains(extension, imageExtensions)) {
			type = IMAGE;
		} else {
			for (int i = 0; i < mediaFormats.length; i++) {
				if (mediaFormats[i].matches(extension)) {
					mime = mediaFormats[i].mimeType;
					type = MEDIA;
					break;
				}
			}
		}

		// Unrecognised extensions fail before any stream is opened.
		if (type < 0) {
			throw new FileViewingException();
		}

		// Actually open the file
		InputStream istream = null;
		try {
			istream = fileConnection.openInputStream();

			switch (type) {
			case IMAGE:
				Image theImage = Image.createImage(istream);
				if (imageScaler != null) {
					// Example: a 240x320 canvas and a 480x400 image give diffs 240 and 80; width
					// wins, so the result is 240 wide and 240 * 400 / 480 = 200 high, keeping the
					// aspect ratio.
					int widthDiff = theImage.getWidth() - width;
					int heightDiff = theImage.getHeight() - height;
					if (Math.max(widthDiff, heightDiff) > 0) {
						int newWidth;
						int newHeight;
						if (widthDiff > heightDiff) {
							newWidth = width;
							newHeight = newWidth * theImage.getHeight() / theImage.getWidth();
						} else {
							newHeight = height;
							newWidth = newHeight * theImage.getWidth() / theImage.getHeight();
						}
						try {
							image = imageScaler.scale(theImage, newWidth, newHeight);
						} catch (OutOfMemoryError error) {
							System.err.println("Resizing failed, not enough memory");
						}
						// clearMedia left image null, so if scaling ran out of memory the unscaled
						// image is used instead.
						if (image != null) {
							break;
						}
					}
				}
				image = theImage;
				break;
			case MEDIA:
				try {
					player = Manager.createPlayer(istream, mime);
					// The player keeps reading this stream, so ownership moves to mediaStream and
					// istream is nulled to stop the finally block closing it; clearMedia closes it
					// later.
					mediaStream = istream;
					istream = null;
					player.prefetch();
					player.addPlayerListener(this);
					// With a known duration the bar starts empty and the ticker grows it;
					// otherwise it is drawn full width from the start.
					if ((duration = player.getDuration()) != Player.TIME_UNKNOWN) {
						progressWidth = 0;
						// start progress bar thread
						new ProgressTicker(this).start();
					} else {
						progressWidth = width;
					}
					player.start();
					title = fileName;
				} catch (MediaException e) {
					// Closes the partly set up player and the stream it took over before reporting
					// the failure.
					clearMedia();
					throw new FileViewingException(e);
				}
				break;
			default:
				throw new FileViewingException();
			}
		} catch (IOException e) {
			throw new FileViewingException(e);
		} finally {
			try {
				if (istream != null) {
					istream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Show the loaded content
		repaint();
	}

	public void setSettingsSource(final SettingsSource settingsSource) {
		this.settingsSource = settingsSource;
	}

	public void keyPressed(final int keyCode) {
		super.keyPressed(keyCode);
		switch (keyCode) {
		// The three negative codes and key 5 all leave the viewer; any other key is only passed to
		// the superclass.
		case -7:
		case -6:
		case -5:
		case KEY_NUM5:
			goBack();
			break;
		default:
			break;
		}
	}

	private void goBack() {
		// release all
		clearMedia();
		settingsSource.showSelf(this);
	}

	private void clearMedia() {
		image = null;
		if (player != null) {
			player.close();
			player = null;
		}
		if (mediaStream != null) {
			try {
				mediaStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mediaStream = null;
		}
	}

	public void playerUpdate(final Player eventPlayer, final String event, final Object data) {
		// Events from a player that has since been replaced or closed are ignored, so only the
		// current track ending returns to the previous screen.
		if (eventPlayer == player && event.equals(PlayerListener.END_OF_MEDIA)) {
			goBack();
		}
	}

	// Accessors used by the progress ticker
	static Player getPlayer(final MediaViewer context) {
		return context.player;
	}

	/**
	 * Returns the value just stored so the caller can use it inline.
	 */
	static int setProgressWidth(final MediaViewer context, final int newValue) {
		return context.progressWidth = newValue;
	}

	static int getCanvasWidth(final MediaViewer context) {
		return context.width;
	}

	static long getDuration(final MediaViewer context) {
		return context.duration;
	}

	static void goBackFor(final MediaViewer context) {
		context.goBack();
	}

}
