package com.garlemex.sdk.player.event;

/**
 * Deezer SDK internal listener for RealPlayer.
 * 
 */
public interface RealPlayerListener {

    /**
     * Notify Deezer SDK that the progress has changed
     */
    void onRealPlayerProgressUpdate(long position);

    /**
     * Notify Deezer SDK that an error occured on the real player
     */
    void onRealPlayerError(Exception error, long position);
}
