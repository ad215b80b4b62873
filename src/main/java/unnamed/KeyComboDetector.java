/*
 * Holds the combinations, their start keys and one action per combination; pressed is sized for
 * the longest combination.
 */
package unnamed;

/**
 * Key combinations that a TitledCanvas tracks; a combination's id is its index.
 */
public final class KeyComboDetector {

	public final int[][] combinations;
	public final int[] startKeys;
	/**
	 * The keys pressed so far of a combination that has begun.
	 */
	public final int[] pressed;
	public int pressedCount;
	final Runnable[] actions;

	public KeyComboDetector(final int[][] combinations, final int[] startKeys, final Runnable[] actions) {
		this.combinations = combinations;
		this.startKeys = startKeys;
		this.actions = actions;
		// Combinations of lengths 2 and 4 give pressed 4 slots; with no combinations it has length
		// 0.
		int longest = 0;
		for (int i = 0; i < combinations.length; i++) {
			longest = Math.max(longest, combinations[i].length);
		}
		pressed = new int[longest];
	}
}
