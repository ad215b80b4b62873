/*
 * Only writes, at info level, the URL that a renamed file ends up with.
 */
package unnamed;

public final class UrlNotifier {

	/**
	 * Tells the URL that a file takes when it is renamed.
	 */
	public static void notifyUrl(final String url) {
		Logger.getInstance().info("New URL: " + url);
	}
}
