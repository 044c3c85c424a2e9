package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/**
 * Interface for Deezer ad-hoc buffering solution, Major used features are :
 * <ul>
 * <li>Set and listen for {@link OnBufferStateChangeListener}, {@link OnBufferProgressListener} and {@link OnBufferErrorListener} to reflect the buffering
 * behavior</li>
 * <li>Start/stop buffering for particular track url
 * </ul>
 * 
 */
public interface BufferManager {

    /**
     * Set progress interval for registered {@link OnBufferProgressListener}
     * 
     * @param progressInterval buffer progress interval
     */
    void setBufferProgressInterval(double progressInterval);

    /**
     * Start to buffer the current track.
     */
    void startBuffering();

    /**
     * Stop buffering the currently streamed track.
     */
    void stopBuffering();

    /**
     * Get current buffering state. {@link BufferState} indicates if the current track is already completely buffered, doen't have enough content to
     * continue with current playback position, or simply requires to start buffering
     * 
     * @return {@link BufferState} for currently played track.
     */
    BufferState getBufferState();

    /**
     * Get the actual track length when available.
     * 
     * @return the trackLenght, 0 if the information is not yet available.
     */
    long getTrackLength();

    /**
     * Set the listener for buffer state changes
     * 
     * @param listener buffer listener
     */
    void setOnBufferStateChangeListener(OnBufferStateChangeListener listener);

    /**
     * Set the listener for buffer progress
     * 
     * @param listener buffer listener
     */
    void setOnBufferProgressListener(OnBufferProgressListener listener);

    /**
     * Set the listener for buffer errors
     * 
     * @param listener buffer listener
     */
    void setOnBufferErrorListener(OnBufferErrorListener listener);

}
