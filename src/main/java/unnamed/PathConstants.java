/*
 * One fixed URL, which code compares with equals to recognise the top.
 */
package unnamed;

public final class PathConstants {

	/**
	 * The URL above all drives: the folder browser lists the file system roots there.
	 */
	public static String getRootPath() {
		return "file:///";
	}
}
