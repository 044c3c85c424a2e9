package com.garlemex.sdk.live;

import com.garlemex.sdk.live.event.LiveStateListener;

/**
 * A policy decides what to do when events arrive on a Live channel 
 * given listen information
 */
public interface LivePolicy {

	/** 
	 * Call this method to start the policy. If the policy is connected to
	 * a LiveManager, this one will be started (and set up).
	 */
	public void start();
	
    /** 
     * Add a listener to observe when events che created based on the policy
     * @param listener the listener to add
     */
    public void addListener(LiveStateListener listener);
	
	/**
	 * Tells the policy a new song was played.
	 * @param songId the ID of the played song
	 */
	public void onSongPlayed(long songId);
	
	/**
	 * Stops the policy
	 */
	public void stop();
}
