/*
 * Unchecked SDK error carrying only a message, so callers need not declare it.
 */
package com.app.pokktsdk.exceptions;

public class PokktRuntimeException extends RuntimeException {

	public PokktRuntimeException(String message) {
		super(message);
	}
}
