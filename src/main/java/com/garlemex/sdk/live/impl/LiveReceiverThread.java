package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.event.LiveException;
import com.garlemex.sdk.live.query.LiveResponseParser;
import com.garlemex.sdk.live.query.QueryBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;

/**
 * Thread in charge of receiving live events asynchronously.
 * {@hide}
 */
public final class LiveReceiverThread extends Thread implements LiveReceiver {
	
	/** Channel to build queries */
	private QueryBuilder channelBuilder = null;
	/** Reads responses from requests */
	private LiveResponseParser responseReader = null;	
	/** HTTP client */
	private HttpClient httpClient = null;
	
	/** The URL of the live monitoring server */
	private String urlReceive = null;
	/** The listener observing this listener */
	private LiveEventListener listener = null;
	/** True if this thread should have stopped running */
	private boolean stopped = false;
	/** The lock on this object */
	private Object lock = new Object();
	/** The id of the listening user */
	private long userId = 0;
	/** The request being sent. Shared with the main thread */
	private HttpUriRequest currentRequest;
	
	public LiveReceiverThread(HttpClient httpClient, QueryBuilder liveChannelBuilder,
			LiveResponseParser liveResponseJSonReader, String urlLiveReceive, long userId, int instanceId) {
		// The thread is named "LRR:" plus the instance id; every argument except userId must be
		// non-null.
		super("LRR:" + instanceId);
		
		if (httpClient == null) {
			throw new IllegalArgumentException("LiveManager doesn't support null httpClient.");
		}
		if (liveChannelBuilder == null) {
			throw new IllegalArgumentException("LiveManager doesn't support null liveChannelBuilder.");
		}
		if (liveResponseJSonReader == null) {
			throw new IllegalArgumentException("LiveManager doesn't support null liveResponseJSonReader.");
		}
		if (urlLiveReceive == null) {
			throw new IllegalArgumentException("LiveManager doesn't support null urlLiveReceive.");
		}
		this.httpClient = httpClient;
		this.channelBuilder = liveChannelBuilder;
		this.responseReader = liveResponseJSonReader;
		this.urlReceive = urlLiveReceive;
		this.userId  = userId;
	}
	
	/** 
	 * Waits for a duration if the thread was not stopped, wakeable with the lock
	 * @param timeout the nb of millis to wait
	 */
	private void waitUnlessStopped(long timeout) {
		// checked under the lock, so that a stop notified meanwhile is not missed
		synchronized (lock) {
			if (!stopped) {
				try {
					// Wakes early on the notifyAll from stopListening; an interrupt also ends the
					// wait and the loop rechecks stopped.
					lock.wait(timeout);
				} catch (InterruptedException e) {
					//nothing to do here
				}
			}
		}
	}
	
	/**
	 * Dispatches the messages contained in an array
	 * unless the thread was stopped meanwhile
	 * @param events the received events
	 */
	private void dispatchEvents(LiveEvent[] events) {
		if (events != null) {
			//parse the events
			for(LiveEvent event : events) {
				// stopped is rechecked per event so nothing is dispatched after a stop; events
				// whose message equals this fixed text are not dispatched.
				if (!stopped && !"Les sanglots longs des violons de l'automne blessent mon c\ufffdur d'une langueur monotone.".equals(event.getMessage())) {
					listener.onLiveEvent(event);
				}
			}
		}
	}
	
	/**
	 * Parses the response, exception-safe
	 * @param queryResponse
	 * @return the received events
	 * @throws JSONException
	 * @throws IOException
	 * @throws LiveException
	 */
	private LiveEvent[] parseResponse(
			HttpResponse queryResponse) throws JSONException, IOException, LiveException {
		
		LiveEvent[] events = null;
		BufferedReader bufferedReader = null;
		try {
		
			// A null response or any status other than 200 yields an empty array, not an
			// exception.
			if (queryResponse != null && queryResponse.getStatusLine().getStatusCode() == 200) {
	
				// load the result in a temp string, inflated if the server honoured the gzip request
				InputStream content = queryResponse.getEntity().getContent();
				Header contentEncoding = queryResponse.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					content = new GZIPInputStream(content);
				}
			    // Decoded as ISO-8859-1 with a 1000-char buffer; only the first line is read, so
			    // the response must fit on one line.
			    bufferedReader = new BufferedReader(
			    		new InputStreamReader(content,"ISO-8859-1"), 1000);
				
				// parse the temp string to JSON
				String response = bufferedReader.readLine();
				events = responseReader.parseEvents(response);
				
			} else {
				// the body is consumed so that the single connection is free for the next request
				if (queryResponse != null && queryResponse.getEntity() != null) {
					queryResponse.getEntity().consumeContent();
				}
				events = new LiveEvent[0];
			}
		} finally {
			// Cleared under the same lock abortRequest holds, so a finished request is not
			// aborted.
			synchronized (this) {
				currentRequest = null;
			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception e) {
				}
			}
		}
		return events;
	}
	
	/**
	 * Sends a registration request to the live monitoring server
	 * @return the array of live messages
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws LiveException
	 */
	private LiveEvent[] sendReceiveQuery() throws JSONException, ClientProtocolException, IOException, LiveException {

		//Query building from query
		String chan = channelBuilder.buildSubscribeQuery( responseReader.getLastSenderId(), userId);
									
		// Connection to server to check limitation
		synchronized (this) {
			// Built and published under this object's lock so abortRequest sees either no request
			// or a complete one.
			HttpPost postMethod = new HttpPost(urlReceive);
			postMethod.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF8");
			postMethod.setEntity(new StringEntity(chan, "UTF-8"));
			postMethod.addHeader("Accept-Encoding", "gzip");
			
			BasicHttpParams params = new BasicHttpParams();
			// 300000 ms, i.e. 5 minutes, per receive request.
			HttpConnectionParams.setConnectionTimeout(params, 300000);
			
			postMethod.setParams(params);
			currentRequest = postMethod;
		}
		// Checked after currentRequest is published, so a stop arriving later still finds the
		// request to abort.
		if (stopped) {
			return new LiveEvent[0];
		}

		//execute
		HttpResponse queryResponse = httpClient.execute(currentRequest);
		return parseResponse(queryResponse);
	}
	
	/** Stops the receiver so that it sends no more requests */
	public final void stopListening() {
		// Set before the abort, so the loop and dispatchEvents stop even if the abort thread runs
		// late.
		stopped = true;
		//abort request in other thread
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				abortRequest();
				//wakeup thread if it is waiting between requests
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}).start();
	}
	
	/**
	 * Aborts the current request If one is being made. Release resources
	 */
	protected final synchronized void abortRequest() {
		
		if (currentRequest != null) {
			currentRequest.abort();
			// The whole connection manager is shut down as well, releasing the socket of the
			// aborted request.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Implementation of the thread's work
	 */
	@Override
	public final void run() {
		
		// Polls with a 1 s pause; transport and parse errors retry after 1 s, a LiveException
		// resets the listener and waits 25 s.
		while(!stopped) {
			try {
				if (!stopped) {
					dispatchEvents(sendReceiveQuery());
					waitUnlessStopped(1000L);
				} else {
					break;
				}
			} catch (UnsupportedEncodingException e) {
				//pause as between polls before retrying
				waitUnlessStopped(1000L);
			} catch (ClientProtocolException e) {
				waitUnlessStopped(1000L);
			} catch (SocketTimeoutException e) {
				waitUnlessStopped(1000L);
			} catch (IOException e) {
				waitUnlessStopped(1000L);
			} catch (IllegalStateException e) {
				waitUnlessStopped(1000L);
			} catch (JSONException e) {
				waitUnlessStopped(1000L);
			} catch (LiveException e) {
				// The listener hears no reset once stopped.
				if (!stopped) {
					listener.onLiveReset();
					//pause 25 seconds before retrying
					waitUnlessStopped(25000L);
				}
			}
		}
	}
	
	/**
	 * Use startListening to start this thread
	 */
	@Override
	public final void start() {
		// Plain start is blocked so the thread never runs without a listener.
		throw new IllegalStateException("LiveReceiver can't be started that way. Use startListening and pass a listener.");
	}

	/**
	 * Start listening for events and transmit to listener
	 */
	@Override
	public final void startListening(LiveEventListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener can't be null.");
		}
		// A second call throws even after the first run has ended.
		if (this.listener != null) {
			throw new IllegalStateException("LiveReceiver had already been started. Can't be started again.");
		}
		this.listener = listener;
		super.start();
	}
	
}
