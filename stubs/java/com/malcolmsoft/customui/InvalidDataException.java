/*
 * Stand-in for the exception of the maker's UI library, which cannot be had: only this class
 * is used.
 */
package com.malcolmsoft.customui;

/**
 * Stored data that cannot be read back.
 */
public class InvalidDataException extends RuntimeException {

	public InvalidDataException() {
		super();
	}
}
