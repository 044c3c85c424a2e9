package com.garlemex.sdk.live.impl;

/**
 * Messages are queued by enqueue and only sent after start; once stopSender has run, later
 * messages are dropped.
 */
public interface LiveSender {

    /**
     * Stops this sender.
     */
    void stopSender();

    /**
     * Enqueue a message in order to send it through Live.
     * 
     * @param msg message to send through live
     */
    void enqueue(String msg);

    /**
     * Starts the Live Sender
     */
    void start();

}
