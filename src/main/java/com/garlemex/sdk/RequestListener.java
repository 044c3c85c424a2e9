/*
 * Callback for requestAsync, called on its background thread with the DeezerRequest passed as
 * requestId.
 */
package com.garlemex.sdk;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Receives the outcome of {@link DeezerConnect#requestAsync(DeezerRequest, RequestListener)}.
 */
public interface RequestListener {

	void onComplete(String response, Object requestId);

	void onIOException(IOException e, Object requestId);

	/**
	 * This exception is caught before IOException, its superclass, so it never reaches
	 * onIOException.
	 */
	void onMalformedURLException(MalformedURLException e, Object requestId);

	void onOAuthException(OAuthException e, Object requestId);

	void onDeezerError(DeezerError e, Object requestId);
}
