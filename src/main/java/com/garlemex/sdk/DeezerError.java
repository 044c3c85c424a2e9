package com.garlemex.sdk;

/**
 * An error reported by the API other than an authorization error.
 */
public class DeezerError extends Exception {

	/**
	 * The message is the API's error message, or else the error object's text.
	 */
	public DeezerError(String message) {
		super(message);
	}
}
