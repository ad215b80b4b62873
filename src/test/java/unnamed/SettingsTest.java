/*
 * Tests that the program and log settings forms save, reload and cancel correctly, and that the
 * log viewer and log export work. Saved values are checked by building a fresh ProgramSettings or
 * LogSettings, which reads the record store again. A damaged record is planted by writing the
 * record store directly. Because the store is in memory, saved values carry over only between
 * tests in this JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

	/**
	 * Name of the record store the settings are read from, used here to plant a malformed record.
	 */
	static final String STORE = "PowerGrasp settings store";

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	static Item item(Form form, String label) {
		for (int i = 0; i < form.size(); i++) {
			// Matches a label prefix, because labels may carry extra text after the name; the
			// first match wins.
			if (form.get(i).getLabel() != null && form.get(i).getLabel().startsWith(label)) {
				return form.get(i);
			}
		}
		throw new AssertionError("no item " + label);
	}

	static ProgramSettings newSettings() {
		// A new form reads the stored settings again, so its values show what was saved, not what
		// an open form holds.
		return new ProgramSettings(Display.getDisplay(Phone.midlet), null);
	}

	@Test
	public void settingsAreSavedAndCancelDropsEdits() throws Exception {
		Phone.home();
		Phone.command("Settings");
		ProgramSettings form = Phone.await(ProgramSettings.class);
		((Gauge) item(form, "Compression level")).setValue(3);
		((ChoiceGroup) item(form, "Buffer size")).setSelectedIndex(0, true);
		((ChoiceGroup) item(form, "Huffman's code")).setSelectedIndex(0, true);
		// Saves level 3 and the first buffer and Huffman choices; a fresh form below reads these
		// back as 3, 4096 bytes and static Huffman.
		Phone.command("Save");
		Phone.await(FolderBrowser.class);

		ProgramSettings restored = newSettings();
		assertEquals(3, restored.getLevel());
		assertEquals(4096, restored.getBufferSize());
		assertTrue(restored.isStaticHuffman());

		// The same form object comes back on screen, so the edit made to it can be checked after
		// Cancel.
		Phone.command("Settings");
		Phone.await(ProgramSettings.class);
		((Gauge) item(form, "Compression level")).setValue(7);
		Phone.command("Cancel");
		Phone.await(FolderBrowser.class);
		// Cancel puts the gauge back to the stored 3, and nothing new is saved.
		assertEquals(3, ((Gauge) item(form, "Compression level")).getValue());
		assertEquals(3, newSettings().getLevel());
	}

	@Test
	public void recordOfTheWrongLengthGivesTheDefaults() throws Exception {
		RecordStore.deleteRecordStore(STORE);
		RecordStore store = RecordStore.openRecordStore(STORE, true);
		// A 3-byte first record has a length the reader rejects. Every setting then falls back to
		// its default, level 9 and /c:/other/temp/, even though a valid path record follows.
		store.addRecord(new byte[] { 3, 1, 0 }, 0, 3);
		byte[] path = "/c:/x/".getBytes("UTF-8");
		store.addRecord(path, 0, path.length);
		store.closeRecordStore();
		ProgramSettings settings = newSettings();
		assertEquals(9, settings.getLevel());
		assertEquals("/c:/other/temp/", settings.tempPath);
	}

	@Test
	public void temporaryFolderIsChosenInTheBrowser() throws Exception {
		Phone.home();
		Phone.command("Settings");
		ProgramSettings form = Phone.await(ProgramSettings.class);
		// Change path opens a folder browser; Ok with other/ highlighted hands that folder back
		// and returns to the settings form.
		Phone.button("Change path");
		Phone.open("c:/");
		Phone.highlight("other/");
		Phone.command("Ok");
		Phone.await(ProgramSettings.class);
		assertEquals("/c:/other/", ((StringItem) item(form, "Temporary folder ")).getText());

		Phone.button("Change path");
		Phone.open("..");
		// Choosing c:/ from the drive list ends in the "not found" alert. Cancel then returns to
		// the form with /c:/other/ still set, and that value is what Save stores.
		Phone.highlight("c:/");
		Phone.command("Ok");
		assertTrue(Phone.alert().startsWith("Folder of temporary files not found"));
		Phone.command("Cancel");
		Phone.await(ProgramSettings.class);
		Phone.command("Save");
		assertEquals("/c:/other/", newSettings().tempPath);
	}

	@Test(timeout = 60000)
	public void logSettingsAreKeptAndTheLogIsShownAndSaved() throws Exception {
		Logger logger = Logger.getInstance();
		Phone.home();
		Phone.command("Log settings");
		LogSettings form = Phone.await(LogSettings.class);
		((ChoiceGroup) item(form, "Level")).setSelectedIndex(0, true);
		Phone.command("Save");
		Phone.await(FolderBrowser.class);
		assertEquals(-1, logger.getLevel());
		logger.error("not kept");
		logger.setLevel(2);
		// Building LogSettings loads the saved level into the shared logger, overriding the 2 set
		// just before.
		new LogSettings(Display.getDisplay(Phone.midlet), null, null);
		assertEquals(-1, logger.getLevel());

		// Level 1 keeps info messages but drops those from log(), so "too fine" must not show in
		// the console.
		logger.setLevel(1);
		logger.info("kept message");
		logger.log("too fine");
		Phone.command("Log settings");
		Phone.await(LogSettings.class);
		Phone.button("View log");
		Console console = Phone.await(Console.class);
		// Logged after the console is open and read back at once, so the console must append a
		// message as soon as it is logged.
		logger.error("new message");
		String shown = "";
		for (int i = 0; i < console.size(); i++) {
			shown += ((StringItem) console.get(i)).getText();
		}
		assertTrue(shown, shown.contains("kept message") && shown.contains("new message"));
		assertFalse(shown, shown.contains("not kept") || shown.contains("too fine"));
		Phone.command("Back");
		Phone.await(LogSettings.class);

		form.preserveField.setString("file:///c:/saved.log");
		// Pressing the button while holding the log's lock shows that the press does not block on
		// the write, which can only finish after this block exits.
		synchronized (logger.messages) {
			// the button returns while the log is still being written
			Phone.button("Save log\n");
		}
		assertEquals("Log saved successfully", Phone.alert());
		assertTrue(new String(Files.readAllBytes(new File(Phone.C, "saved.log").toPath())).contains("kept message"));

		// Drive z: does not exist, so saving fails and an alert reports it.
		form.preserveField.setString("file:///z:/saved.log");
		Phone.button("Save log\n");
		assertTrue(Phone.alert().startsWith("Log couldn't be saved"));
		Phone.command("Cancel");
	}
}
