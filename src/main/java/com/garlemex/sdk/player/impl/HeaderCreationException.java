package com.garlemex.sdk.player.impl;

/**
 * Exception used to describe header creation errors
 */
public class HeaderCreationException extends Exception {

    /**
     * Constructor : exception with the error that prevented the header creation
     * 
     * @param cause the underlying error
     */
    public HeaderCreationException(final Throwable cause) {
        // The message is fixed; the underlying error is kept as the cause.
        super("Impossible to create header.", cause);
    }

}
