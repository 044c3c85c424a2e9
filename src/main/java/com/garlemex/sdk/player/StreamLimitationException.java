package com.garlemex.sdk.player;

/**
 * Exception thrown when a track stream is not allowed, since another device is
 * already streaming.
 * 
 */
public class StreamLimitationException extends Exception {

    /**
     * Build an exception for limitation in the stream
     */
    public StreamLimitationException() {
        // The message text is shown as is and carries no device detail.
        super("Your Deezer account is currently beeing used on a different device.");
    }

}
