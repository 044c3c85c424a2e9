package com.garlemex.sdk.player;

/**
 * This exception is raised when a radio stream token that has already been
 * decoded is used again.
 * 
 */
public class StreamTokenAlreadyDecodedException extends InvalidStreamTokenException {

    /**
     * Build an exception for the case where stream token has already been decoded
     */
    public StreamTokenAlreadyDecodedException() {
        // A subclass of the invalid token exception, so handlers for that type catch this case
        // too.
        super(
                "StreamToken identifies a radio stream. As it has already been decoded, it can't be used anymore.");
    }
}
