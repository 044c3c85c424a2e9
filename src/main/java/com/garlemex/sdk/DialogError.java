package com.garlemex.sdk;

/**
 * An error met by the web view of an {@link OAuthDialog}.
 */
public class DialogError extends Exception {

	private int errorCode;
	private String failingUrl;

	/**
	 * The description becomes the message; the code and URL are kept as the web view reported
	 * them.
	 */
	public DialogError(String description, int errorCode, String failingUrl) {
		super(description);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getFailingUrl() {
		return failingUrl;
	}
}
