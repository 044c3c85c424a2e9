package com.garlemex.sdk.live.event;

/**
 * Callbacks for a subscribed live channel: resets and each incoming event.
 */
public interface LiveEventListener {

    /**
     * Method called when the Live has been reset.
     */
    void onLiveReset();

    /**
     * Method which will be called on each new event received on the subscribed
     * live event listener.
     * 
     * @param liveEvent the event received from live.
     */
    void onLiveEvent(LiveEvent liveEvent);
}
