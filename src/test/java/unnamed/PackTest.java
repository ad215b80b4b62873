/*
 * Tests the Pack command's archive-name form: zip and tar.gz output of a folder, renaming by the
 * chosen extension, input checks, cleanup after a failure, and the minimize-to-background path of
 * the progress screen. It also checks the key-combination detector of TitledCanvas. The fixture
 * files under pack/src/ are written once for the class and shared by every test, and all archives
 * land in pack/.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class PackTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.write("pack/src/a.txt", "first file".getBytes());
		Phone.write("pack/src/sub/b.txt", "second file".getBytes());
	}

	/** Packs the entry of pack/ into name, in the format and extension of those indices. */
	static void pack(String entry, String name, int format, int extension) throws Exception {
		Phone.home();
		Phone.open("pack/");
		Phone.highlight(entry);
		Phone.command("Pack");
		// The form's items have fixed indices: 0 is the name field, 2 the format group and 3 the
		// extension group.
		ArchiveNameForm form = Phone.await(ArchiveNameForm.class);
		((TextField) form.get(0)).setString(name);
		ChoiceGroup formats = (ChoiceGroup) form.get(2);
		formats.setSelectedIndex(format, true);
		// setSelectedIndex notifies no listener, so the state change is passed on by hand, as a
		// user's selection would be, before the extension is picked.
		form.itemStateChanged(formats);
		((ChoiceGroup) form.get(3)).setSelectedIndex(extension, true);
		Phone.command("Ok");
	}

	@Test
	public void zipOfAFolderKeepsItsPaths() throws Exception {
		pack("src/", "folder", 0, 0);
		assertEquals("Packing finished", Phone.alert());
		ZipFile zip = new ZipFile(new File(Phone.C, "pack/folder.zip"));
		// Only the two files are stored, with no separate directory entries, and their names keep
		// the src/ prefix.
		assertEquals(2, zip.size());
		assertArrayEquals("second file".getBytes(), zip.getInputStream(zip.getEntry("src/sub/b.txt")).readAllBytes());
		zip.close();
	}

	@Test
	public void tgzIsATarGzippedAndRenamed() throws Exception {
		// Format 1 with extension 2 produces a tar.gz saved under the .tgz name, as the listing
		// check below confirms.
		pack("src/", "folder", 1, 2);
		assertEquals("Packing finished", Phone.alert());
		assertTrue(Phone.entries(Phone.await(FolderBrowser.class)).contains("folder.tgz"));
		// The temporary folder must be empty after packing, so no intermediate file is left
		// behind.
		assertEquals(0, new File(Phone.C, "other/temp").list().length);
		File out = Files.createTempDirectory("tar").toFile();
		// Extraction runs the system tar tool, so this test needs tar on the PATH.
		Process tar = new ProcessBuilder("tar", "-xzf", new File(Phone.C, "pack/folder.tgz").getPath(), "-C",
				out.getPath()).inheritIO().start();
		assertEquals(0, tar.waitFor());
		assertArrayEquals("first file".getBytes(), Files.readAllBytes(new File(out, "src/a.txt").toPath()));
		assertArrayEquals("second file".getBytes(), Files.readAllBytes(new File(out, "src/sub/b.txt").toPath()));
	}

	@Test
	public void emptyNameKeepsTheForm() throws Exception {
		// An empty name brings up a prompt and keeps the form open; Cancel then closes it so later
		// tests start from the browser.
		pack("src/", "", 0, 0);
		assertEquals("Enter the name of the archive", Phone.alert());
		Phone.await(ArchiveNameForm.class);
		Phone.command("Cancel");
	}

	@Test
	public void missingTemporaryFolderEndsInAnAlert() throws Exception {
		File temp = new File(Phone.C, "other/temp");
		// Removing other/temp makes packing through the temporary folder fail. The finally block
		// recreates it, because Phone.start creates it only once per JVM.
		temp.delete();
		try {
			pack("src/", "lost", 1, 1);
			assertTrue(Phone.alert().startsWith("Packing: "));
			// A failed pack must not leave a partial lost.tar.gz behind.
			assertTrue(!new File(Phone.C, "pack/lost.tar.gz").exists());
		} finally {
			temp.mkdir();
		}
	}

	@Test
	public void operationEndingInBackgroundReturnsOnFire() throws Exception {
		// 16 MiB of random bytes from a fixed seed hardly compress, so the zip ends up larger than
		// the input and packing lasts long enough to minimize its progress screen.
		byte[] data = new byte[16 << 20];
		new Random(1).nextBytes(data);
		Phone.write("pack/big.bin", data);
		pack("big.bin", "big", 0, 0);
		ProgressForm progress = Phone.await(ProgressForm.class);
		// Key 9 minimizes the progress screen; the loop then waits up to 30 s (600 × 50 ms) for
		// the form to record a return target as the operation ends.
		Phone.access().keyPressed(Canvas.KEY_NUM9);
		for (int i = 0; i < 600 && progress.returnTarget == null; i++) {
			Thread.sleep(50);
		}
		// When packing finishes in the background, the progress form stays on screen with a return
		// target rather than switching away by itself.
		assertTrue(progress.returnTarget != null && Phone.current() == progress);
		// FIRE is a game action, so it is turned into this canvas's own key code before being
		// pressed.
		Phone.access().keyPressed(progress.getKeyCode(Canvas.FIRE));
		Phone.await(FolderBrowser.class);
		assertTrue(new File(Phone.C, "pack/big.zip").length() > data.length);
	}

	@Test
	public void keyCombinationRunsItsAction() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final int[] ran = { -1 };
		Runnable first = () -> ran[0] = 0;
		Runnable second = () -> {
			ran[0] = 1;
			done.countDown();
		};
		TitledCanvas canvas = new TitledCanvas("keys");
		canvas.keyCombo = new KeyComboDetector(new int[][] { { 1, 2 }, { 1, 3, 4 } }, new int[] { 1 },
				new Runnable[] { first, second });
		// Neither 3, 4 on their own nor 1 followed by 5 completes a combination; only the final 1,
		// 3, 4 matches the second one, so ran ends at 1 and the press count goes back to 0.
		for (int key : new int[] { 3, 4, 1, 5, 1, 3, 4 }) {
			canvas.keyPressed(key);
		}
		// The latch is counted down only by the second action, which may run on another thread,
		// hence the bounded wait.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(1, ran[0]);
		assertEquals(0, canvas.keyCombo.pressedCount);
	}
}
