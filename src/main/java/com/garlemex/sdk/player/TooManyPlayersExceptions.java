package com.garlemex.sdk.player;

/**
 * Exception thrown when your application try to create too much {@link Player}
 * objects. <br>
 * Please call release() on unused Player objects.
 * 
 */
@SuppressWarnings("serial")
public class TooManyPlayersExceptions extends Exception {
    /**
     * The message tells callers to release unused players before creating more.
     */
    public TooManyPlayersExceptions() {
        super("Too many players created. Please call release() on unused players.");
    }
}
