/*
 * Callback for a player failure, with the playback position in milliseconds.
 */
package com.garlemex.sdk.player.event;

public interface OnPlayerErrorListener {

    void onPlayerError(Exception error, long position);
}
