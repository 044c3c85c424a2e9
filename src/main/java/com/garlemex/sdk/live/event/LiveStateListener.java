package com.garlemex.sdk.live.event;

/**
 * Listener used in order to be notified of the Live connection state
 *
 */
public interface LiveStateListener {


    /**
     * Notify when Live LongPolling is connected
     */
    void onLiveConnected();

    /**
     * Notify when Live LongPolling is disconnected
     */
    void onLiveDisconnected();

}
