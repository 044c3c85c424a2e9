package com.garlemex.sdk.player.event;

/**
 * The states of a player.
 */
public enum PlayerState {
    /**
     * Reported to OnPlayerStateChangeListener and returned by Player.getPlayerState.
     */
    STARTED,
    INITIALIZING,
    READY,
    PLAYING,
    PAUSED,
    WAITING_FOR_DATA,
    PLAYBACK_COMPLETED,
    STOPPED,
    RELEASED
}
