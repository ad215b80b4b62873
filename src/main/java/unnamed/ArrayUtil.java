/*
 * Linear, case-sensitive search of a string array by equals; stops at the first match.
 */
package unnamed;

public final class ArrayUtil {

	public static boolean contains(final String value, final String[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value)) {
				return true;
			}
		}
		return false;
	}
}
