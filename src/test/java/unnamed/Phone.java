/*
 * Test harness that boots the MIDlet headless in MicroEmulator once per JVM and works it as a user
 * would. Every helper looks up the MIDlet's current Displayable and acts through DisplayAccess, or
 * through private LCDUI fields and methods opened by reflection. Waiting is done by polling the
 * current screen, so tests call await or alert before touching a screen that appears
 * asynchronously. The static midlet, the emulated drive in C and the logger are shared by every
 * test class in the JVM.
 */
package unnamed;

import static org.junit.Assert.fail;

import com.malcolmsoft.powergrasp.PowerGrasp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless, once in this JVM, and works it as a user does: commands, keys
 * and list entries of the current screen.
 */
final class Phone {

	/** Drive c: of the phone's file system. */
	static final File C = new File(System.getProperty("user.home"), ".microemulator/filesystem/c:");

	/**
	 * Set by the first start and reused by every later test class; the other helpers assume it is
	 * non-null.
	 */
	static PowerGrasp midlet;

	static PowerGrasp start(String... extraArgs) throws IOException {
		if (midlet == null) {
			// On the first start only, the whole emulated drive is wiped, deepest paths first so
			// each folder is empty by the time it is deleted.
			if (C.exists()) {
				Files.walk(C.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
			// other/temp is created before the MIDlet starts, because the tests rely on it as the
			// temporary folder.
			new File(C, "other/temp").mkdirs();
			// MIDlet classes load from the test class path, and the record store is kept in
			// memory, so saved settings last only as long as this JVM.
			List<String> args = new ArrayList<String>(Arrays.asList("--appclassloader", "system", "--rms", "memory"));
			// Extra arguments go before the MIDlet class name, which stays last on the command
			// line.
			args.addAll(Arrays.asList(extraArgs));
			// Enables the emulator's file connection implementation, which backs the phone's drive
			// c: with the directory in C.
			args.addAll(Arrays.asList("--impl", "org.microemu.cldc.file.FileSystem", PowerGrasp.class.getName()));
			Headless.main(args.toArray(new String[0]));
			// The MIDlet instance is taken from the bridge right after Headless.main returns.
			midlet = (PowerGrasp) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Waits until the current screen is a T, and returns it. */
	static <T> T await(Class<T> type) throws InterruptedException {
		// Polls every 50 ms for up to 30 s; on a timeout the failure message includes the logger's
		// messages to help find the cause.
		for (int i = 0; i < 600; i++) {
			if (type.isInstance(current())) {
				return type.cast(current());
			}
			Thread.sleep(50);
		}
		fail("expected a " + type.getSimpleName() + " on screen, got " + current() + "; log: "
				+ Logger.getInstance().messages);
		// Never reached, because fail throws; the return only satisfies the compiler.
		return null;
	}

	/** Waits for an alert, dismisses it, and returns its text. */
	static String alert() throws InterruptedException {
		Alert alert = await(Alert.class);
		String text = alert.getString();
		// Dismisses the alert as a user's command would, then waits until the display has actually
		// moved on to another screen.
		access().commandAction(Alert.DISMISS_COMMAND, alert);
		while (current() == alert) {
			Thread.sleep(10);
		}
		return text;
	}

	/** Presses the command labelled so on the current screen. */
	static void command(String label) throws Exception {
		Displayable screen = current();
		// Displayable's getCommands is read by reflection, and labels must match exactly.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(screen)) {
			if (((Command) command).getLabel().equals(label)) {
				access().commandAction((Command) command, screen);
				// Only the first command with a matching label is pressed.
				return;
			}
		}
		fail("no command " + label + " on " + screen);
	}

	/** Presses the button item with that text on the current form. */
	static void button(String text) throws Exception {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (item instanceof StringItem && text.equals(((StringItem) item).getText())) {
				// The item's listener, default command and command list are private fields read by
				// reflection. The default command is pressed when one is set, otherwise the first
				// command in the list.
				Field listener = Item.class.getDeclaredField("commandListener");
				Field command = Item.class.getDeclaredField("defaultCommand");
				Field commands = Item.class.getDeclaredField("commands");
				listener.setAccessible(true);
				command.setAccessible(true);
				commands.setAccessible(true);
				Command pressed = (Command) command.get(item);
				if (pressed == null) {
					pressed = (Command) ((Vector<?>) commands.get(item)).firstElement();
				}
				((ItemCommandListener) listener.get(item)).commandAction(pressed, item);
				return;
			}
		}
		fail("no button " + text + " on " + form);
	}

	/** Highlights the entry in the current browser. */
	static FolderBrowser highlight(String name) throws InterruptedException {
		FolderBrowser browser = await(FolderBrowser.class);
		for (int i = 0; i < browser.size(); i++) {
			if (browser.getString(i).equals(name)) {
				browser.setSelectedIndex(i, true);
				return browser;
			}
		}
		fail("no entry " + name + " in " + entries(browser));
		return null;
	}

	/** Opens each folder in turn from the current browser. */
	static FolderBrowser open(String... names) throws InterruptedException {
		FolderBrowser browser = null;
		for (String name : names) {
			browser = highlight(name);
			// SELECT_COMMAND acts like pressing the highlighted entry, which opens it in the same
			// browser.
			access().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, browser);
		}
		return browser;
	}

	/** Opens c:/ from the root of the main browser, whatever folder it shows. */
	static FolderBrowser home() throws InterruptedException {
		FolderBrowser browser = await(FolderBrowser.class);
		// Goes up while the first entry is "..", which ends at the drive list, and then opens c:/
		// from there.
		while (browser.size() > 0 && browser.getString(0).equals("..")) {
			open("..");
		}
		return open("c:/");
	}

	static List<String> entries(javax.microedition.lcdui.List list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			names.add(list.getString(i));
		}
		return names;
	}

	static File write(String path, byte[] data) throws IOException {
		File file = new File(C, path);
		// Parent folders are created first, and the file is written straight to the host disk,
		// outside the emulator.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}
}
