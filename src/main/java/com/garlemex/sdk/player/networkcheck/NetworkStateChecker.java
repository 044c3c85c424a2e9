package com.garlemex.sdk.player.networkcheck;

import android.content.Context;

/**
 * Tells whether the network is available, and a listener when that changes.
 */
public interface NetworkStateChecker {

	boolean isNetworkAvailable();

	/**
	 * The listener is told of the changes that checkNetworkState finds.
	 */
	void setNetworkStateListener(NetworkStateListener listener);

	/** Checks the network state again, after a connectivity broadcast. */
	void checkNetworkState(Context context);
}
