/*
 * Checked SDK error carrying only a message; GetCoinScreen.show throws it.
 */
package com.app.pokktsdk.exceptions;

public class PokktException extends Exception {

	public PokktException(String message) {
		super(message);
	}
}
