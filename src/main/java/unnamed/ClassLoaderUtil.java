/*
 * Builds an object by class name through Class.forName and its no-argument constructor, turning
 * every failure into a logged error and null.
 */
package unnamed;

public final class ClassLoaderUtil {

	/**
	 * Returns a new instance of the named class, or null when it cannot be loaded or made.
	 */
	public static Object newInstance(final String className) {
		try {
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			Logger.getInstance().error("Unable to load " + className + ": " + e.toString());
			return null;
		}
	}
}
