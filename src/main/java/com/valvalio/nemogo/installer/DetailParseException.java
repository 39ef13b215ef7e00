package com.valvalio.nemogo.installer;

/**
 * A JAD that lacks what a MIDlet suite needs.
 */
public class DetailParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DetailParseException(String message) {
		super(message);
	}
}
