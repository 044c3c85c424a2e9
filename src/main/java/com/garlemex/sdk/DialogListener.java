package com.garlemex.sdk;

import android.os.Bundle;

/**
 * Receives the outcome of an {@link OAuthDialog}.
 */
public interface DialogListener {

	/** @param values the parameters of the redirect URL, such as access_token and expires */
	void onComplete(Bundle values);

	/**
	 * Called when the user closes the dialog, for example with its close button.
	 */
	void onCancel();

	void onError(DialogError error);

	void onOAuthException(OAuthException exception);

	void onDeezerError(DeezerError error);
}
