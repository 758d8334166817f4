package com.garbenor.core;

/**
 * The framework's own exception; the message is meant for the user.
 */
public class XException extends Exception {

	private static final long serialVersionUID = 1L;

	public XException() {
	}

	public XException(String message) {
		super(message);
	}

	public XException(String message, Throwable cause) {
		super(message, cause);
	}

	public XException(Throwable cause) {
		super(cause);
	}
}
