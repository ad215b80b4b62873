/*
 * Callback with no arguments, run after a settings form has stored its values.
 */
package unnamed;

/**
 * Told when a settings form has saved its values.
 */
public interface SaveListener {

	void settingsSaved();
}
