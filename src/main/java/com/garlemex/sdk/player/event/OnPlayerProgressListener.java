/*
 * Callback that receives the playback position in milliseconds as playback goes on.
 */
package com.garlemex.sdk.player.event;

public interface OnPlayerProgressListener {

    void onPlayerProgress(long position);
}
