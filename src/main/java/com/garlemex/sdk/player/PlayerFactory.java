package com.garlemex.sdk.player;

/**
 * This factory create a {@link Player}.
 */
public interface PlayerFactory {

    /**
     * Create and return a {@link Player}.<br>
     */
    Player createPlayer() throws TooManyPlayersExceptions;
}
