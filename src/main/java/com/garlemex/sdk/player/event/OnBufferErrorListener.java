/*
 * Callback for a buffer failure, with the progress reached as a double.
 */
package com.garlemex.sdk.player.event;

public interface OnBufferErrorListener {

    void onBufferError(Exception error, double progress);
}
