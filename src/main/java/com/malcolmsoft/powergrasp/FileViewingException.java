/*
 * Checked failure of the viewer; the wrapping form keeps only the cause's toString text as its
 * message.
 */
package com.malcolmsoft.powergrasp;

/**
 * A file that the viewer cannot show.
 */
public class FileViewingException extends Exception {

	public FileViewingException() {
		super();
	}

	public FileViewingException(final Exception cause) {
		super(cause.toString());
	}
}
