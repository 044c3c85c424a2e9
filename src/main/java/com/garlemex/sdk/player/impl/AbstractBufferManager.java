package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/**
 * Abstract implementation of the {@see BufferManager} interface. This class manages callbacks registrations.
 *
 */
public abstract class AbstractBufferManager implements BufferManager {

    // Event listeners
    private OnBufferProgressListener progressListener = null;
    /**
     * Each listener slot holds one listener; setting another replaces the previous one, and null
     * turns notifications off.
     */
    private OnBufferStateChangeListener stateListener = null;
    private OnBufferErrorListener errorListener = null;

    /**
     * Notifies the event listener of bufferization progress.
     * @param progress The progression, from 0 to 1.
     */
    protected final void notifyBufferProgress(double progress) {
        // With no listener registered the event is dropped silently.
        if (this.progressListener != null) {
            this.progressListener.onBufferProgress(progress);
        }
    }

    /**
     * Notifies the event listener of bufferization state change.
     * @param newState The new bufferization state
     * @param progress The progression, from 0 to 1.
     */
    protected final void notifyBufferState(BufferState newState, double progress) {
        if (this.stateListener != null) {
            this.stateListener.onBufferStateChange(newState, progress);
        }
    }

    /**
     * Notifies the event listener of an bufferization error.
     * @param error The exception
     * @param progress The progression, from 0 to 1.
     */
    protected final void notifyBufferError(Exception error, double progress) {
        if (this.errorListener != null) {
            this.errorListener.onBufferError(error, progress);
        }
    }

    @Override
    public void setOnBufferErrorListener(OnBufferErrorListener listener) {
        // Passing null unregisters the error listener.
        this.errorListener = listener;
    }

    @Override
    public void setOnBufferProgressListener(OnBufferProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
        this.stateListener = listener;
    }

}
