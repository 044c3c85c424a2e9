/*
 * Declares the platform player that PlayerImpl drives: it registers one listener for progress and
 * error callbacks, pushes the track length learned from buffering through setTrackLength, and keys
 * stream-token decoding on getId.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.RealPlayerListener;

public interface RealPlayer
{

    public abstract int getId();

    public abstract long getPosition();

    public abstract long getTrackDuration();

    public abstract void init(long songId);

    public abstract void pause();

    public abstract void play();

    public abstract void release();

    public abstract void seek(long position) throws IndexOutOfBoundsException;

    public abstract void setPlayerProgressInterval(long milliseconds);

    public abstract void setRealPlayerListener(
            RealPlayerListener realPlayerListener);

    public abstract void setTrackLength(long trackLength);

    public abstract void stop();
}
