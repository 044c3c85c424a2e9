/*
 * Callback for buffer progress, given as a double.
 */
package com.garlemex.sdk.player.event;

public interface OnBufferProgressListener {

    void onBufferProgress(double progress);
}
