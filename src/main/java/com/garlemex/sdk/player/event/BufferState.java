package com.garlemex.sdk.player.event;

/**
 * The states of a buffer manager.
 */
public enum BufferState {
    /**
     * Reported to OnBufferStateChangeListener together with the progress at that moment.
     */
    STARTED,
    PAUSED,
    STOPPED
}
