package com.garlemex.sdk;

/**
 * The user's authorization was refused or is no longer valid.
 */
public class OAuthException extends Exception {

	public OAuthException() {
		super();
	}

	/**
	 * Carries the reason the API or redirect gave, such as "access_denied".
	 */
	public OAuthException(String message) {
		super(message);
	}
}
