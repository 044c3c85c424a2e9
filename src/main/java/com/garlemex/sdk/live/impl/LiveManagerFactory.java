package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.LiveManager;

/**
 * A Factory to create LiveManager objects
 * {@hide}
 */
public interface LiveManagerFactory {
	
	/** Creates a LiveManager to start chatting with live server */
	public LiveManager createManager(String deezerToken, long userId);
}
