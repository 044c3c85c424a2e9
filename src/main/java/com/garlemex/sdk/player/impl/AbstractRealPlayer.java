package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.RealPlayerListener;

/**
 * Abstract implementation of the {@see RealPlayer} interface. This class manages callbacks registrations.
 *
 */
public abstract class AbstractRealPlayer implements RealPlayer {

    private RealPlayerListener listener;

    protected AbstractRealPlayer() {
        super();
    }

    /**
     * Notify implementation player progress to a potential listener.
     * @param newPosition The current position.
     */
    protected final void notifyProgress(long newPosition) {
        // Without a listener, progress updates are dropped.
        if (this.listener != null) {
            this.listener.onRealPlayerProgressUpdate(newPosition);
        }
    }

    /**
     * Notify implementation error to a potential listener.
     * @param e The raised exception.
     */
    protected final void notifyError(Exception e) {
        if (this.listener != null) {
            // Errors are always reported with position 0.
            this.listener.onRealPlayerError(e, 0);
        }
    }

    @Override
    public void setRealPlayerListener(RealPlayerListener listener) {
        // Only one listener is held; a new one replaces the old, null clears it.
        this.listener = listener;
    }

}
