/*
 * A checked exception whose one message is held twice, as the standard message and in
 * customMessage, which getCustomMessage returns unchanged.
 */
package com.melviren.roleplayinggame.exception;

/**
 * Thrown when the game server can't be reached or its answer can't be read. The custom message
 * says which.
 */
public class GWException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String customMessage;

	public GWException(String customMessage) {
		super(customMessage);
		this.customMessage = customMessage;
	}

	public String getCustomMessage() {
		return customMessage;
	}
}
