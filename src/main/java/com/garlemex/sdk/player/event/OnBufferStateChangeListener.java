/*
 * Callback for a BufferState change, with the buffer progress at that moment.
 */
package com.garlemex.sdk.player.event;

public interface OnBufferStateChangeListener {

    void onBufferStateChange(BufferState state, double progress);
}
