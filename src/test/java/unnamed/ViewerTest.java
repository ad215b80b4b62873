/*
 * Tests, through the emulated phone, that the media viewer scales a picture wider than the screen
 * to fit, paints the whole canvas after a resize, keeps a MIDI tune's stream open until the viewer
 * is left, and refuses a file whose extension it does not know with an alert. Each test writes its
 * file into media/ and then drives the UI with the same steps: home, open the folder, highlight
 * the file, issue View. The phone is started once for the whole class, so all tests share it and
 * its media folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewerTest {

	@BeforeClass
	public static void start() throws Exception {
		// the host reports AMMS image post-processing, so large pictures are scaled
		System.setProperty("microedition.amms.version", "1.1");
		System.setProperty("supports.mediacapabilities", "imagepostprocessing");
		Phone.start();
	}

	/**
	 * Goes home first, so each call starts from the same screen whatever the previous test left
	 * open.
	 */
	static MediaViewer view(String name) throws Exception {
		Phone.home();
		Phone.open("media/");
		Phone.highlight(name);
		Phone.command("View");
		return Phone.await(MediaViewer.class);
	}

	/** The colour that the viewer paints at x, y. */
	static int pixel(MediaViewer viewer, int x, int y) {
		Image screen = Image.createImage(viewer.getWidth(), viewer.getHeight());
		viewer.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so callers compare plain 0xRRGGBB values, with black as
		// 0.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void largeImageIsScaledToFit() throws Exception {
		// The picture is 2:1. On a 240x320 canvas it scales to 240x120 and spans y 100 to 219, so
		// the middle row (160) is red and row 0 is black.
		BufferedImage picture = new BufferedImage(1000, 500, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 1000; x++) {
			for (int y = 0; y < 500; y++) {
				picture.setRGB(x, y, 0xFF0000);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		Phone.write("media/wide.png", png.toByteArray());
		MediaViewer viewer = view("wide.png");
		int middle = viewer.getHeight() / 2;
		// scaled to the screen's width, the picture is a band across the middle of it
		assertEquals(0xFF0000, pixel(viewer, 0, middle));
		assertEquals(0xFF0000, pixel(viewer, viewer.getWidth() - 1, middle));
		assertEquals(0, pixel(viewer, 0, 0));

		// the platform enlarges the canvas: the whole of it is painted
		int width = viewer.getWidth();
		int height = viewer.getHeight();
		// The new area lies outside the picture. The far corner must come out black, which shows
		// the background is cleared over the full new size.
		viewer.sizeChanged(width + 20, height + 20);
		Image screen = Image.createImage(width + 20, height + 20);
		viewer.paint(screen.getGraphics());
		int[] corner = new int[1];
		screen.getRGB(corner, 0, 1, width + 19, height + 19, 1, 1);
		assertEquals(0, corner[0] & 0xFFFFFF);
		// Restores the size, then KEY_NUM5 leaves the viewer and returns to the browser.
		viewer.sizeChanged(width, height);
		Phone.access().keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM5);
		Phone.await(FolderBrowser.class);
	}

	@Test
	public void midiPlaysToItsEnd() throws Exception {
		Sequence sequence = new Sequence(Sequence.PPQ, 24);
		Track track = sequence.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 24));
		ByteArrayOutputStream midi = new ByteArrayOutputStream();
		MidiSystem.write(sequence, 0, midi);
		Phone.write("media/tune.mid", midi.toByteArray());
		MediaViewer viewer = view("tune.mid");
		// Viewing a tune leads back to the folder browser rather than leaving the viewer on
		// screen.
		Phone.await(FolderBrowser.class);

		// the player may read the tune from its stream until the viewer is left
		final boolean[] closed = new boolean[1];
		final InputStream tune = new ByteArrayInputStream(midi.toByteArray()) {
			public void close() {
				closed[0] = true;
			}
		};
		// Every call other than openInputStream returns the string "tune.mid". The test therefore
		// relies on viewFile calling only methods whose result a String can fill.
		FileConnection file = (FileConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { FileConnection.class },
				(proxy, method, args) -> method.getName().equals("openInputStream") ? tune : "tune.mid");
		viewer.viewFile("tune.mid", file);
		// The stream is still open once viewFile has returned. It is closed only when the viewer
		// is left.
		assertFalse(closed[0]);
		viewer.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM5);
		assertTrue(closed[0]);
	}

	@Test
	public void unknownExtensionIsNotViewed() throws Exception {
		Phone.write("media/notes.xyz", "text".getBytes());
		Phone.home();
		Phone.open("media/");
		Phone.highlight("notes.xyz");
		Phone.command("View");
		// The alert text names the file.
		assertEquals("Cannot view notes.xyz", Phone.alert());
		Phone.await(FolderBrowser.class);
	}
}
