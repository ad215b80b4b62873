/*
 * A settings form on top of TempFolderSettings that holds the compression level, Huffman mode,
 * buffer and PPM sizes and several flags. The fields are the real state: applyForm copies the form
 * into them, refreshForm copies them back, setDefaults resets them, and toBytes and fromBytes turn
 * them into a 9-byte record and back. Each override calls its superclass first, so the
 * temporary-folder part is handled there. The form also owns a folder picker, kept in
 * returnScreen, whose Ok and Cancel come to onCommand.
 */
package unnamed;

import com.malcolmsoft.customui.InvalidDataException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

/**
 * The settings of PowerGrasp: compression, buffers, viewing, interface and the temporary folder.
 */
public final class ProgramSettings extends TempFolderSettings implements SettingsSource, ItemStateListener {

	/**
	 * Default values and labels.
	 */
	private static int defaultLevel = 9;
	/**
	 * Static and not final; refreshForm and itemStateChanged put the current number after it.
	 */
	private static String levelLabel = "Compression level: ";
	private static final String[] huffmanModes = { "Static", "Dynamic" };
	/**
	 * Built once when the class loads, so it always shows the defaultLevel value from that moment.
	 */
	private static final String levelHelp = "0: No compression\n" + "1 - 3: Fast\n" + "4 - 9: Best\n" + defaultLevel
			+ ": Default value ";

	/**
	 * UI components.
	 */
	private Gauge levelGauge = new Gauge(levelLabel + defaultLevel, true, 9, defaultLevel);
	/**
	 * Index 0 is Static and index 1 Dynamic; applyForm and refreshForm rely on that order.
	 */
	private ChoiceGroup huffmanChoice = new ChoiceGroup("Huffman's code", Choice.POPUP, huffmanModes, null);

	/**
	 * Index order must match the bufferChoice labels, because bufferIndex selects both. For
	 * example, index 2 gives 262144 bytes.
	 */
	private final int[] bufferSizes = { 4096, 65536, 256 * 1024 };
	/**
	 * The labels print the sizes in bytes, such as 'Small(4096)'.
	 */
	private ChoiceGroup bufferChoice = new ChoiceGroup("Buffer size", Choice.POPUP, new String[] {
			"Small(" + bufferSizes[0] + ")", "Medium(" + bufferSizes[1] + ")", "Large(" + bufferSizes[2] + ")" },
			null);

	/**
	 * Order matches the ppmChoice labels. The last entry, -1, is what getPpmHeapSize returns for
	 * "Unlimited".
	 */
	private final int[] ppmSizes = { 1024 * 1024, 2 * 1024 * 1024, -1 };
	/**
	 * Heap sizes are in bytes, so index 1 gives 2097152.
	 */
	private ChoiceGroup ppmChoice = new ChoiceGroup("PPM heap size", Choice.POPUP, new String[] { "1 Mb", "2 Mb",
			"Unlimited" }, null);

	/**
	 * These MULTIPLE groups are read and set by item index: 0 for the ZIP and GIF flags, and 0 to
	 * 2 for the interface flags in label order.
	 */
	private ChoiceGroup denyEndChoice = new ChoiceGroup(null, Choice.MULTIPLE, new String[] { "Deny opening from the end of ZIP" },
			null);

	private ChoiceGroup gifChoice = new ChoiceGroup(null, Choice.MULTIPLE, new String[] { "Show GIF animations" }, null);

	private ChoiceGroup uiChoice = new ChoiceGroup("Interface", Choice.MULTIPLE, new String[] { "Browser animation",
			"Context animation", "Menu animation" }, null);

	/**
	 * Data obtained from the UI.
	 */
	private int level;
	private boolean staticHuffman;
	/**
	 * Indexes into bufferSizes and ppmSizes, not sizes themselves.
	 */
	private int bufferIndex;
	private int ppmIndex;
	private boolean denyEndOfZip;
	private boolean gifAnimations;
	private boolean browserAnimation;
	private boolean contextAnimation;
	private boolean menuAnimation;

	/**
	 * Creates form.
	 */
	public ProgramSettings(final Display display, final Displayable returnScreen) {
		// The title, the display, the first return screen and the store name go to
		// TempFolderSettings.
		super("Settings ", display, returnScreen, "PowerGrasp settings store");
		// Wrapped text lets long labels show in full.
		huffmanChoice.setFitPolicy(Choice.TEXT_WRAP_ON);
		bufferChoice.setFitPolicy(Choice.TEXT_WRAP_ON);
		ppmChoice.setFitPolicy(Choice.TEXT_WRAP_ON);
		append(levelGauge);
		append(new StringItem("Compression info\n", levelHelp));
		append(huffmanChoice);
		append(bufferChoice);
		append(ppmChoice);
		append(denyEndChoice);
		append(gifChoice);
		append(uiChoice);
		// The picker lists folders only, with Ok and Cancel, and sends its commands to this form's
		// onCommand.
		FolderBrowser folderBrowser = new FolderBrowser("Select folder", PathConstants.getRootPath(), this, null, false,
				false, true, true);
		folderBrowser.setDisplay(display);
		// From here on returnScreen holds the folder browser, and applyFolderOptions and onCommand
		// cast it back to FolderBrowser.
		this.returnScreen = folderBrowser;
		load();
		// Pushes the animation flags to the browser, so it has to run after load has set them.
		applyFolderOptions();
		setItemStateListener(this);
	}

	/**
	 * Updates folder browser options.
	 */
	private void applyFolderOptions() {
		((FolderBrowser) returnScreen).setBrowserAnimation(browserAnimation);
		((FolderBrowser) returnScreen).setContextAnimation(contextAnimation);
	}

	@Override
	public void setDefaults() {
		super.setDefaults();
		level = defaultLevel;
		staticHuffman = false;
		// Index 2 is "Large" (262144 bytes) and ppm index 0 is "1 Mb".
		bufferIndex = 2;
		ppmIndex = 0;
		denyEndOfZip = false;
		// All display flags start on, opening from the end of a ZIP is allowed, and Huffman is
		// dynamic.
		gifAnimations = true;
		browserAnimation = true;
		contextAnimation = true;
		menuAnimation = true;
	}

	@Override
	public void applyForm() {
		super.applyForm();
		// The gauge gives 0..9, so a level taken from the form stays in that range.
		level = levelGauge.getValue();
		staticHuffman = huffmanChoice.isSelected(0);
		bufferIndex = bufferChoice.getSelectedIndex();
		ppmIndex = ppmChoice.getSelectedIndex();
		denyEndOfZip = denyEndChoice.isSelected(0);
		gifAnimations = gifChoice.isSelected(0);
		browserAnimation = uiChoice.isSelected(0);
		contextAnimation = uiChoice.isSelected(1);
		menuAnimation = uiChoice.isSelected(2);
		// The picker receives the new animation flags at once.
		applyFolderOptions();
	}

	@Override
	public void fromBytes(final byte[] data) throws InvalidDataException {
		// The stored record is exactly 9 bytes, in the order toBytes writes them. Any other length
		// is rejected, but the values inside are not range-checked here.
		if (data.length != 9) {
			throw new InvalidDataException();
		}
		level = data[0];
		// The Huffman byte is inverted compared with the other flags: 0 means static and any other
		// value means dynamic, matching toBytes.
		staticHuffman = data[1] == 0;
		bufferIndex = data[2];
		ppmIndex = data[3];
		// A flag is on only for the exact byte 1; any other value reads as off.
		denyEndOfZip = data[4] == 1;
		gifAnimations = data[5] == 1;
		browserAnimation = data[6] == 1;
		contextAnimation = data[7] == 1;
		menuAnimation = data[8] == 1;
	}

	@Override
	public byte[] toBytes() {
		// Example: the defaults give 9, 1, 2, 0, 0, 1, 1, 1, 1.
		byte[] data = new byte[9];
		// The gauge range 0..9 fits in one byte without loss.
		data[0] = (byte) level;
		data[1] = (byte) (staticHuffman ? 0 : 1);
		data[2] = (byte) bufferIndex;
		data[3] = (byte) ppmIndex;
		data[4] = (byte) (denyEndOfZip ? 1 : 0);
		data[5] = (byte) (gifAnimations ? 1 : 0);
		data[6] = (byte) (browserAnimation ? 1 : 0);
		data[7] = (byte) (contextAnimation ? 1 : 0);
		data[8] = (byte) (menuAnimation ? 1 : 0);
		return data;
	}

	@Override
	public void refreshForm() {
		super.refreshForm();
		levelGauge.setValue(level);
		// The label is rebuilt so its number matches the value just set.
		levelGauge.setLabel(levelLabel + level);
		// Index 0 is "Static", so a static mode selects the first entry.
		huffmanChoice.setSelectedIndex(staticHuffman ? 0 : 1, true);
		// These calls need the indexes within the choice sizes, 0..2.
		bufferChoice.setSelectedIndex(bufferIndex, true);
		ppmChoice.setSelectedIndex(ppmIndex, true);
		// In MULTIPLE groups the second argument switches the element on or off, not just selects
		// it.
		denyEndChoice.setSelectedIndex(0, denyEndOfZip);
		gifChoice.setSelectedIndex(0, gifAnimations);
		uiChoice.setSelectedIndex(0, browserAnimation);
		uiChoice.setSelectedIndex(1, contextAnimation);
		uiChoice.setSelectedIndex(2, menuAnimation);
	}

	public void itemStateChanged(final Item item) {
		if (item == levelGauge) {
			// Keeps the label's number in step while the gauge moves; other items wait for
			// applyForm.
			levelGauge.setLabel(levelLabel + levelGauge.getValue());
		}
	}

	public void onCommand(final Displayable displayable, final Command command, final String[] parameters) {
		// OK sets the highlighted folder, which shows this form or the wrong-path alert; Cancel
		// brings this form back, with the browser's own return screen passed on.
		if (command == FolderBrowser.okCommand) {
			// parameters[0] is the highlighted folder's URL, ending in '/', or the open folder
			// itself for '..'.
			setPath(parameters[0]);
		} else if (command == FolderBrowser.cancelCommand) {
			showSelf(((FolderBrowser) returnScreen).getReturnScreen());
		}
	}

	public void showSelf(final Displayable returnScreen) {
		// The argument is ignored; this form is simply made current.
		display.setCurrent(this);
	}

	public int getLevel() {
		// The level that Packer and gzipStream use.
		return level;
	}

	public boolean isStaticHuffman() {
		return staticHuffman;
	}

	/**
	 * bufferIndex must stay within 0..2, the range the choice offers.
	 */
	public int getBufferSize() {
		// PowerGrasp uses it for the packer's and gzipStream's buffers.
		return bufferSizes[bufferIndex];
	}

	public int getPpmHeapSize() {
		return ppmSizes[ppmIndex];
	}

	public boolean isDenyEndOfZip() {
		return denyEndOfZip;
	}

	public boolean isGifAnimations() {
		return gifAnimations;
	}

	public boolean isBrowserAnimation() {
		return browserAnimation;
	}

	public boolean isContextAnimation() {
		return contextAnimation;
	}

	public boolean isMenuAnimation() {
		return menuAnimation;
	}

}
