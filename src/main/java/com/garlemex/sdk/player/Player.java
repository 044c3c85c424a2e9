/*
 * Contract of a single-track player: init loads a song by id and stream token, play, pause, seek
 * and stop drive it, and release ends it. State, position and duration can be read through the
 * getters or are pushed to the listeners.
 */
package com.garlemex.sdk.player;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

/**
 * Plays one track at a time from a stream token; positions and durations are in milliseconds.
 */
public interface Player {

    void init(long songId, String streamToken);

    void play();

    void pause();

    void stop();

    void release();

    /**
     * The position is in milliseconds, the same unit as getPosition and getTrackDuration.
     */
    void seek(long position);

    boolean isAllowedToSeek();

    PlayerState getPlayerState();

    long getPosition();

    long getTrackDuration();

    /**
     * Sets the spacing between position reports, in milliseconds.
     */
    void setPlayerProgressInterval(long milliseconds);

    /**
     * Each add has a matching remove that takes the same object. Buffer callbacks carry progress
     * as a double, and player callbacks carry a position in milliseconds.
     */
    void addOnBufferErrorListener(OnBufferErrorListener listener);

    void addOnBufferProgressListener(OnBufferProgressListener listener);

    void addOnBufferStateChangeListener(OnBufferStateChangeListener listener);

    void addOnPlayerErrorListener(OnPlayerErrorListener listener);

    void addOnPlayerProgressListener(OnPlayerProgressListener listener);

    void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);

    void removeOnBufferErrorListener(OnBufferErrorListener listener);

    void removeOnBufferProgressListener(OnBufferProgressListener listener);

    void removeOnBufferStateChangeListener(OnBufferStateChangeListener listener);

    void removeOnPlayerErrorListener(OnPlayerErrorListener listener);

    void removeOnPlayerProgressListener(OnPlayerProgressListener listener);

    void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);
}
