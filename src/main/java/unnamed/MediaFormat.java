/*
 * Holds a format's fields as given; the extension array is stored, not copied.
 */
package unnamed;

/**
 * A file format: its name, its file name extensions and its MIME type.
 */
public final class MediaFormat {

	public final String name;
	public final String[] extensions;
	public final String mimeType;

	public MediaFormat(final String name, final String[] extensions, final String mimeType) {
		this.name = name;
		this.extensions = extensions;
		this.mimeType = mimeType;
	}

	/**
	 * Exact, case-sensitive comparison; FileNames.extension returns lower case.
	 */
	public boolean matches(final String extension) {
		return ArrayUtil.contains(extension, extensions);
	}
}
