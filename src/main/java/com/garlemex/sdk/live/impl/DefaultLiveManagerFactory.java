/*
 * Keeps one live base URL, rejected at construction if null, and builds a new DefaultLiveManager
 * from it for each token and user id; each manager starts its sender thread as soon as it is
 * built.
 */
package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.LiveManager;

/**
 * Factory for DefaultLiveManager
 * {@hide}
 */
public final class DefaultLiveManagerFactory implements LiveManagerFactory {

	private String liveUrl = null;
	
	public DefaultLiveManagerFactory(String liveUrl) {
		if (liveUrl == null) {
			throw new IllegalArgumentException("DefaultLiveManagerFactory dosn't support null urlLive.");
		}
		this.liveUrl = liveUrl;
	}
	
	@Override
	public final LiveManager createManager(String deezerToken, long userId) {
		return new DefaultLiveManager(liveUrl, deezerToken, userId);
	}

}
