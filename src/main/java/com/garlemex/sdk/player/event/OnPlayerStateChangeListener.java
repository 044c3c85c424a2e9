/*
 * Callback for a PlayerState change, with the position in milliseconds at that moment.
 */
package com.garlemex.sdk.player.event;

public interface OnPlayerStateChangeListener {

    void onPlayerStateChange(PlayerState state, long position);
}
