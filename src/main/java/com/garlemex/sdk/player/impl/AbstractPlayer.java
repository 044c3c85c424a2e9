package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation of the {@see Player} interface. This class manages listener registrations.
 *
 */
public abstract class AbstractPlayer implements Player {

    private List<OnPlayerProgressListener> progressListeners;
    private List<OnPlayerStateChangeListener> playerStateListeners;
    private List<OnPlayerErrorListener> playerErrorListeners;

    private List<OnBufferProgressListener> bufferProgressListeners;
    private List<OnBufferStateChangeListener> bufferStateListeners;
    private List<OnBufferErrorListener> bufferErrorListeners;

    protected AbstractPlayer() {
        super();
        // The lists are plain ArrayLists: adding or removing a listener while a notify loop runs
        // over that list throws ConcurrentModificationException, and concurrent threads are not
        // synchronised.
        this.progressListeners = new ArrayList<OnPlayerProgressListener>();
        this.playerStateListeners = new ArrayList<OnPlayerStateChangeListener>();
        this.playerErrorListeners = new ArrayList<OnPlayerErrorListener>();

        this.bufferProgressListeners = new ArrayList<OnBufferProgressListener>();
        this.bufferStateListeners = new ArrayList<OnBufferStateChangeListener>();
        this.bufferErrorListeners = new ArrayList<OnBufferErrorListener>();

    }

    /**
     * Notifies listeners registered for bufferization progress events.
     * @param progress The bufferization progress, from 0 to 1.
     */
    protected final void notifyBufferProgress(double progress) {
        // Listeners are called in registration order on the caller's thread; an exception from one
        // stops delivery to those after it.
        for (OnBufferProgressListener l : this.bufferProgressListeners) {
            l.onBufferProgress(progress);
        }
    }

    /**
     * Notifies listeners registered for playback progress events.
     * @param position The new playback position, in milliseconds.
     */
    protected final void notifyPlayerProgress(long position) {
        for (OnPlayerProgressListener l : progressListeners) {
            l.onPlayerProgress(position);
        }

    }

    /**
     * Notifies listeners registered for bufferization state changes events.
     * @param newState The new state.
     * @param progress The bufferization progress, from 0 to 1.
     */
    protected final void notifyBufferState(BufferState newState, double progress) {
        for (OnBufferStateChangeListener l : bufferStateListeners) {
            l.onBufferStateChange(newState, progress);
        }
    }

    /**
     * Notifies listeners registered for playback state changes events.
     * @param newState The new state.
     * @param position The playback position, in milliseconds.
     */
    protected final void notifyPlayerState(PlayerState newState, long position) {
        for (OnPlayerStateChangeListener l : playerStateListeners) {
            l.onPlayerStateChange(newState, position);
        }
    }

    /**
     * Notifies listeners registered for bufferization error events.
     * @param error The thrown exception.
     * @param progress The bufferization progress, from 0 to 1.
     */
    protected final void notifyBufferError(Exception error, double progress) {
        for (OnBufferErrorListener l : bufferErrorListeners) {
            l.onBufferError(error, progress);
        }
    }

    /**
     * Notifies listeners registered for playback error events.
     * @param error The thrown exception.
     * @param position The playback position, in milliseconds.
     */
    protected final void notifyPlayerError(Exception error, long position) {
        for (OnPlayerErrorListener l : playerErrorListeners) {
            l.onPlayerError(error, position);
        }
    }

    @Override
    public void addOnBufferErrorListener(OnBufferErrorListener listener) {
        // The same listener can be added twice and will then be notified twice.
        this.bufferErrorListeners.add(listener);

    }

    @Override
    public void addOnBufferProgressListener(OnBufferProgressListener listener) {
        this.bufferProgressListeners.add(listener);
    }

    @Override
    public void addOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
        this.bufferStateListeners.add(listener);
    }

    @Override
    public void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
        this.playerErrorListeners.add(listener);

    }

    @Override
    public void addOnPlayerProgressListener(OnPlayerProgressListener listener) {
        this.progressListeners.add(listener);

    }

    @Override
    public void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        this.playerStateListeners.add(listener);
    }

    @Override
    public void removeOnBufferErrorListener(OnBufferErrorListener listener) {
        // remove() drops only the first matching entry, so a listener added twice keeps one
        // registration.
        this.bufferErrorListeners.remove(listener);
    }

    @Override
    public void removeOnBufferProgressListener(OnBufferProgressListener listener) {
        this.bufferProgressListeners.remove(listener);

    }

    @Override
    public void removeOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
        this.bufferStateListeners.remove(listener);
    }

    @Override
    public void removeOnPlayerErrorListener(OnPlayerErrorListener listener) {
        this.playerErrorListeners.remove(listener);
    }

    @Override
    public void removeOnPlayerProgressListener(OnPlayerProgressListener listener) {
        this.progressListeners.remove(listener);

    }

    @Override
    public void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        this.playerStateListeners.remove(listener);
    }

}
