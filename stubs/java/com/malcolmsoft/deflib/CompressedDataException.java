/*
 * Stand-in for the exception of the maker's deflate library, which cannot be had: only this
 * class is used. The deflate work itself is done by java.util.zip.
 */
package com.malcolmsoft.deflib;

/**
 * Compressed data that is not valid, or is cut short.
 */
public class CompressedDataException extends Exception {

	public CompressedDataException() {
		super();
	}
}
