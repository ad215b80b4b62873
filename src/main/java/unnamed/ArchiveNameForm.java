package unnamed;

import com.malcolmsoft.powergrasp.PowerGrasp;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The form for specifying file name and format for new archive.
 */
public final class ArchiveNameForm extends Form implements ItemCommandListener, ItemStateListener {

	/**
	 * Text field for archive's name.
	 */
	private TextField archiveName = new TextField("Archive name", null, 128, TextField.ANY);

	/**
	 * Choice box which stores archive format.
	 */
	private ChoiceGroup formatChoice = new ChoiceGroup("Format", Choice.EXCLUSIVE);

	/**
	 * Choice box which stores file extensions of the selected format.
	 */
	private ChoiceGroup extensionChoice = new ChoiceGroup("Extension", Choice.EXCLUSIVE);

	/**
	 * Button for compressing a file to Gzip.
	 */
	private StringItem gzipButton = new StringItem(null, "Compress file to Gzip",
			Item.BUTTON);

	/**
	 * This class' commands.
	 */
	public static Command passCommand = new Command("Pass/back ", Command.SCREEN, 0);
	/**
	 * Public so the outer command listener can compare against it.
	 */
	public static Command okCommand = new Command("Ok", Command.OK, 1);
	private static Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

	/**
	 * Pass/back command listener.
	 */
	private CommandListener listener;

	/**
	 * Creates new screen.
	 */
	public ArchiveNameForm(final CommandListener commandListener) {
		super("Enter name");

		// Initialize choice containing format names
		for (int i = 0; i < PowerGrasp.mediaFormats.length; i++) {
			// Choice indices follow the PowerGrasp.mediaFormats order, which getFormatIndex and
			// itemStateChanged rely on.
			formatChoice.append(PowerGrasp.mediaFormats[i].name, null);
		}

		// Initialize form
		append(archiveName);
		append(gzipButton);
		append(formatChoice);
		append(extensionChoice);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(commandListener);

		// Set format -> extension linking
		this.listener = commandListener;
		this.setItemStateListener(this);
		// Fills the extension list for the initially selected format by hand, because MIDP does
		// not fire itemStateChanged for programmatic changes.
		this.itemStateChanged(formatChoice);

		// Initialize link
		gzipButton.addCommand(ArchiveNameForm.passCommand);
		gzipButton.setItemCommandListener(this);
	}

	public String getArchiveName() {
		// The typed name is always passed through FileNameBox.sanitize before use.
		return FileNameBox.sanitize(archiveName.getString());
	}

	public int getFormatIndex() {
		return formatChoice.getSelectedIndex();
	}

	public int getExtensionIndex() {
		return extensionChoice.getSelectedIndex();
	}

	/**
	 * Updates extension list when format has changed.
	 */
	public void itemStateChanged(final Item item) {
		if (item == formatChoice) {
			String[] extensions = PowerGrasp.mediaFormats[formatChoice.getSelectedIndex()].extensions;
			// The old extensions are dropped. With elements appended again, the EXCLUSIVE group
			// selects one, so getExtensionIndex is not -1 while the format has extensions.
			extensionChoice.deleteAll();
			for (int i = 0; i < extensions.length; i++) {
				extensionChoice.append(extensions[i], null);
			}
		}
	}

	/**
	 * Item command listener.
	 */
	public void commandAction(final Command command, final Item item) {
		if (item == gzipButton && command == ArchiveNameForm.passCommand) {
			// Forwarded with this form as the displayable, so the outer listener handles the
			// button like a screen command.
			listener.commandAction(command, this);
		}
	}

}
