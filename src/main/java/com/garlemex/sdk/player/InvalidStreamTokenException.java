package com.garlemex.sdk.player;

/**
 * Exception thrown when the provided track token is invalid.
 */
public class InvalidStreamTokenException extends Exception {
    
    /**
     * Build an exception for invalid track token.
     */
    public InvalidStreamTokenException() {
        // A fixed message is used when there is no server error text to report.
        super("Invalid Stream Token");
    }
    
    /**
     * Build an exception for invalid track token which generated
     * the provided error message.
     * 
     * @param errorMessage the error message which provoked this
     * exception.
     */
    protected InvalidStreamTokenException(final String errorMessage) {
        // Protected so subclasses such as StreamTokenAlreadyDecodedException can supply their own
        // message.
        super(errorMessage);
    }
}
