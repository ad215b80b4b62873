/*
 * End-to-end tests of the gzip Pack and Unpack commands, driven through the running MIDlet by
 * Phone on files under its emulated c: drive. Each test writes its own input, walks the browser to
 * it and presses commands. Results are read straight from disk with java.util.zip or plain file
 * reads. The compression level chosen on the settings form is checked through the size of the
 * output.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.junit.BeforeClass;
import org.junit.Test;

public class GzipTest {

	/**
	 * 20000 copies of an 18-byte phrase, 360000 bytes in all, repetitive enough that a high level
	 * shrinks it far below a tenth.
	 */
	static final byte[] DATA = new String(new char[20000]).replace("\0", "compressible text ").getBytes();

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Packs one entry of the folder with the form's gzip button, waits for the completion alert,
	 * and returns the path where the .gz should appear beside the source.
	 */
	static File gzip(String folder, String name) throws Exception {
		Phone.home();
		Phone.open(folder);
		Phone.highlight(name);
		Phone.command("Pack");
		Phone.await(ArchiveNameForm.class);
		Phone.button("Compress file to Gzip");
		assertEquals("Compressing finished", Phone.alert());
		return new File(Phone.C, folder + name + ".gz");
	}

	static void setLevel(int level) throws Exception {
		Phone.home();
		Phone.command("Settings");
		Form form = Phone.await(ProgramSettings.class);
		// Sets every gauge on the form to the level; the settings form is expected to hold just
		// the compression-level gauge.
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof Gauge) {
				((Gauge) form.get(i)).setValue(level);
			}
		}
		Phone.command("Save");
	}

	@Test
	public void gzipThenGunzipRestoresTheFile() throws Exception {
		File original = Phone.write("gz/data.txt", DATA);
		File gz = gzip("gz/", "data.txt");
		InputStream in = new GZIPInputStream(new FileInputStream(gz));
		assertArrayEquals(DATA, in.readAllBytes());
		in.close();
		assertTrue(Phone.entries(Phone.await(FolderBrowser.class)).contains("data.txt.gz"));

		// Deleting the source proves that Unpack recreates data.txt rather than finding the
		// original still in place.
		original.delete();
		Phone.highlight("data.txt.gz");
		Phone.command("Unpack");
		assertEquals("Unpacking finished", Phone.alert());
		assertArrayEquals(DATA, Files.readAllBytes(original.toPath()));
	}

	@Test
	public void levelOfTheSettingsIsUsed() throws Exception {
		Phone.write("level/data.txt", DATA);
		setLevel(0);
		// Both runs write the same level/data.txt.gz, so each length is read right away, before
		// the next run overwrites the file.
		long stored = gzip("level/", "data.txt").length();
		setLevel(9);
		long best = gzip("level/", "data.txt").length();
		// Level 0 only stores the data, so the gzip framing makes the file slightly larger than
		// 360000 bytes, while level 9 must get below 36000.
		assertTrue(stored + " > " + best, stored > DATA.length && best < DATA.length / 10);
	}

	@Test
	public void badInputEndsInAnAlert() throws Exception {
		Phone.write("bad/junk.gz", "not gzip data".getBytes());
		Phone.write("bad/plain.txt", DATA);
		Phone.home();
		Phone.open("bad/");
		Phone.highlight("junk.gz");
		Phone.command("Unpack");
		String text = Phone.alert();
		// Content that is not gzip must end in an alert naming the exception class, not in a
		// crash.
		assertTrue(text, text.startsWith("Unpacking: ") && text.contains("CompressedDataException"));

		Phone.highlight("plain.txt");
		Phone.command("Unpack");
		assertEquals("Only gzip files (.gz) can be unpacked", Phone.alert());
		assertEquals(3, new File(Phone.C, "bad").list().length);

		Phone.open("..");
		Phone.highlight("bad/");
		Phone.command("Pack");
		Phone.await(ArchiveNameForm.class);
		Phone.button("Compress file to Gzip");
		// Gzip of a folder entry fails with a "Compressing: " alert, after which the browser must
		// return.
		assertTrue(Phone.alert().startsWith("Compressing: "));
		Phone.await(FolderBrowser.class);
	}
}
