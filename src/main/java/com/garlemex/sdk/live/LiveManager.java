package com.garlemex.sdk.live;

import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.event.LiveException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * A Manager that can send and receive Live messages
 */
public interface LiveManager {

	/**
	 * Makes live manager stop sending and receiving live messages
	 */
	public void stop();
	
	/** 
	 * Trigger starts listening for live messages. This implementation is expected to be
	 * done asynchronously.
	 * @param listener to receive events
	 */
	public void startListening(LiveEventListener listener);

	/**
	 * Sends a message to the live server. This implementation is expected to be
	 * done asynchronously.
	 * @param message the message to send
	 */
	public void sendMessage(String message) throws JSONException, JSONException, ClientProtocolException, IOException, LiveException;
}
