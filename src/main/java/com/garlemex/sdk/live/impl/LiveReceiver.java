package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.event.LiveEventListener;

/**
 * Implemented by classes that receive messages either synchronously or
 * asynchronously.
 * {@hide}
 */
public interface LiveReceiver {

	/** Stop listening for events */
	public void stopListening();

	/** Starts the receiver and call the listener asynchronously */
	public void startListening(LiveEventListener listener);

}
