/*
 * Callback told whether the network is connected after a change.
 */
package com.garlemex.sdk.player.networkcheck;

public interface NetworkStateListener {

	void networkStateChanged(boolean connected);
}
