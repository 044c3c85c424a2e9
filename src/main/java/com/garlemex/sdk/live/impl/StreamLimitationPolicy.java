package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.DeezerRequest;
import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.RequestListener;
import com.garlemex.sdk.live.LiveManager;
import com.garlemex.sdk.live.LivePolicy;
import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.event.LiveException;
import com.garlemex.sdk.live.event.LiveStateListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * If a stream limitation is detected, this policy notifies its listeners.
 */
public final class StreamLimitationPolicy implements LivePolicy {

	/** The number of the last ids to remember */
	private static final int LAST_IDS = 5;
	
	/**
	 * Ring of the last five UNIQID values this instance sent. It starts as zeros, so an incoming
	 * UNIQID of 0, also the default when absent, counts as recent until five songs have been
	 * played.
	 */
	private long[] recentUniqIds = new long[LAST_IDS];
	private int ringIndex = 0;
	private LiveManager liveManager = null;
	private LiveManagerFactory managerFactory = null;
	private DeezerConnect deezerConnect;
	/**
	 * -1 means not yet known; awaitUserId blocks on it.
	 */
	private long userId = -1;
	/** True once the user request failed: the user ID will not be known */
	private boolean userIdLost = false;
	private Object lock = new Object();
	private List<LiveStateListener> listeners = new CopyOnWriteArrayList<LiveStateListener>();
	
	public StreamLimitationPolicy(LiveManagerFactory managerFactory, DeezerConnect deezerConnect) {
		super();
		this.managerFactory = managerFactory;
		this.deezerConnect = deezerConnect;
	}
	
	/**
	 * Inits the policy and the live manager
	 */
	protected final void initialize(String deezerToken, long userId) {
		synchronized (lock) {
			// the manager exists before the user id is known, since threads waiting for the id use it
			this.liveManager = managerFactory.createManager(deezerToken, userId);
			this.userId = userId;
			// Wakes every thread waiting in awaitUserId.
			lock.notifyAll();
		}
	}
	
	/**
	 * Tells if the associated policy was triggered by a message
	 * @param event the received event
	 * @return true the stream limitation policy was triggered, false otherwise
	 * @throws JSONException
	 */
	protected final boolean isLimitationTriggered(LiveEvent event) throws JSONException {
		
		boolean limitationTriggered = false;
		// Events whose current and message times differ by more than 10 in either direction are
		// ignored.
		if (Math.abs(event.getCurrentTime() - event.getMessageTime()) > 10) {
			// not triggered: the live event is too old
		} else {
			// A message that is not a JSON object throws JSONException, which onLiveEvent
			// swallows.
			JSONObject message = new JSONObject(event.getMessage());
			//here, look carefully at the LiveEvent to see if limitation was triggered
			String app = message.optString("APP", "");
			String action = message.optString("ACTION", "");
			
			if ("LIMITATION".equals(app) && "PLAY".equals(action)) {
				//act based on action. if the limitation has been triggered successfully
				JSONObject value = message.optJSONObject("VALUE");
				if (value != null) {
					long uniqid = value.optLong("UNIQID", 0);
					boolean sameids = isRecentUniqId(uniqid);
					String rcvdUserIdStr = value.optString("USER_ID", "");
					// A USER_ID that is absent or not numeric makes parseLong throw
					// NumberFormatException.
					long rcvdUserId = Long.parseLong(rcvdUserIdStr);
					//only show dialog if this event was not triggered
					//by this instance
					if (sameids || userId != rcvdUserId) {
						// not triggered: the event is for another user, or was sent by this instance
					} else {
						limitationTriggered = true;
					}
				}
			}
		}
		
		return limitationTriggered;
	}

	/**
	 * Returns true if and only if the given id was included in the 
	 * <code>LAST_IDS</code> last songs
	 * @param id the ID to search in the ids cache
	 * 
	 * @return true if and only if the given id was included in the 
	 * <code>LAST_IDS</code> last songs
	 */
	private boolean isRecentUniqId(long id) {
		boolean contains = false;
		
		for (int i = 0; i < LAST_IDS && !contains; i++) {
			if (id == recentUniqIds[i]) {
				contains = true;
			}
		}
		
		return contains;
	}
	
	/**
	 * Waits until the user ID is known, or the request for it failed.
	 * @return true if the user ID is known
	 */
	private boolean awaitUserId() {
		synchronized (lock) {
			// Waits until initialize sets the id or loseUserId gives up; interrupts are ignored
			// and the wait resumes.
			while(userId == -1 && !userIdLost) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					continue;
				}
			}
			return userId != -1;
		}
	}

	/**
	 * Wakes the threads waiting for the user ID, which will not be known.
	 */
	private void loseUserId() {
		synchronized (lock) {
			userIdLost = true;
			lock.notifyAll();
		}
	}
	
	/**
	 * Call this method to start the policy. If the policy is connected to
	 * a LiveManager, this one will be started (and set up).
	 */
	@Override
	public final void start() {
		//load userid, now that listeners can hear of a failure
		deezerConnect.requestAsync(new DeezerRequest("/user/me"), new UserRequestListener());
		// The wait for the user id runs on its own thread so start returns at once.
		new Thread() {
			
			@Override
			public void run() {
				if (!awaitUserId()) {
					return;
				}
				try {
					// Pauses 200 ms once the id is known; an interrupt only shortens the pause.
					sleep(200);
				} catch (InterruptedException e) {
					//nothing
				}
				// Non-null here, since initialize creates the manager before the id is published.
				liveManager.startListening(new LivePolicyListener());
			}
		}.start();
	}
	
	/**
	 * Tells the policy a new song was played.
	 * @param songId the ID of the played song
	 */
	@Override
	public final void onSongPlayed(final long songId) {
		
		new Thread() {
			
			@Override
			public void run() {
				if (!awaitUserId()) {
					return;
				}

				try {
					long lastUniqId;
					synchronized (lock) {
						// The current time serves as the UNIQID and is kept in the ring so the
						// echo of this message is recognized. With ringIndex 4, slot 4 is written
						// and the index wraps to 0.
						recentUniqIds[ringIndex] = System.currentTimeMillis();
						lastUniqId = recentUniqIds[ringIndex++];
						ringIndex %= LAST_IDS;
					}
					JSONObject value = new JSONObject();
					value.accumulate("USER_ID", userId);
					// Sent as a string; optLong on the receiving side still reads it as a number.
					value.accumulate("UNIQID", String.valueOf(lastUniqId));
					//sent as a long, not a string
					value.accumulate("SNG_ID", songId);
					
					JSONObject content = new JSONObject();
					content.accumulate("APP", "LIMITATION");
					content.accumulate("ACTION", "PLAY");
					content.accumulate("VALUE", value);
					String stringContent = content.toString();
					
					// Runs on its own thread per song, so the caller never waits for the id; every
					// failure is discarded.
					liveManager.sendMessage(stringContent);
				} catch (ClientProtocolException e) {
					//don't do anything
				} catch (JSONException e) {
					//don't do anything
				} catch (IOException e) {
					//don't do anything
				} catch (LiveException e) {
					//don't do anything
				} catch (IllegalStateException e) {
				}
			}
		}.start();
	}
	
	   /** 
     * Add a listener to observe when events che created based on the policy
     * @param listener the listener to add
     */
    public final void addListener(LiveStateListener listener) {
    	// The copy-on-write list lets listeners be added during a notification; that notification
    	// does not reach them.
    	this.listeners.add(listener);
    }
    
    /** Notifies limit triggered on all live state listeners*/
    protected final void notifyLimitTriggered() {
    	for(LiveStateListener listener : listeners) {
    		// A triggered limitation is reported through onLiveConnected.
    		listener.onLiveConnected();
    	}
    }
    
    /** Notifies limit ended on all live state listeners*/
    protected final void notifyLimitEnded() {
    	for(LiveStateListener listener : listeners) {
    		listener.onLiveDisconnected();
    	}
    }
    
    /** 
     * Stops the policy
     */
    public final void stop() {
    	// Before initialize has run there is no manager, and stop does nothing.
    	if (liveManager != null) {
    		liveManager.stop();
    	}
    }
    
	/**
	 * Listener that notifies when something happens on live manager
	 */
	private final class LivePolicyListener implements LiveEventListener {

		/*
		 * (non-Javadoc)
		 * @see com.garlemex.sdk.live.event.LiveEventListener#onLiveReset()
		 */
		@Override
		public final void onLiveReset() {
			notifyLimitEnded();
		}

		/*
		 * (non-Javadoc)
		 * @see com.garlemex.sdk.live.event.LiveEventListener#onLiveEvent(com.garlemex.sdk.live.event.LiveEvent)
		 */
		@Override
		public final void onLiveEvent(LiveEvent event) {
			try {
				// The result is ignored: if the id was lost, userId stays -1 and
				// isLimitationTriggered compares against -1.
				awaitUserId();
				if (isLimitationTriggered(event)) {
					notifyLimitTriggered();
				}
			} catch (JSONException e) {
				// a message that cannot be parsed triggers nothing
			}
		}
	}
	
	private final class UserRequestListener implements RequestListener {

		/*
		 * (non-Javadoc)
		 * @see com.garlemex.sdk.RequestListener#onComplete(java.lang.String, java.lang.Object)
		 */
		@Override
		public final void onComplete(String response, Object requestId) {
			try {
				JSONObject obj = new JSONObject(response);
				// A missing id throws JSONException; a non-numeric one throws
				// NumberFormatException.
				String strUserId = obj.getString("id");
				initialize(deezerConnect.getAccessToken(), Long.parseLong(strUserId));
			} catch (NumberFormatException e) {
				loseUserId();
				notifyLimitEnded();
			} catch (JSONException e) {
				loseUserId();
				notifyLimitEnded();
			} 
		}

		/*
		 * (non-Javadoc)
		 * @see com.garlemex.sdk.RequestListener#onIOException(java.io.IOException, java.lang.Object)
		 */
		@Override
		public final void onIOException(IOException e, Object requestId) {
			// Waiters are released first so their threads exit, then listeners hear the end;
			// initialize never ran, so stop finds no manager.
			loseUserId();
			notifyLimitEnded();
			stop();
		}

		/*
		 * (non-Javadoc)
		 * @see com.garlemex.sdk.RequestListener#onMalformedURLException(java.net.MalformedURLException, java.lang.Object)
		 */
		@Override
		public final void onMalformedURLException(MalformedURLException e,
				Object requestId) {
			loseUserId();
			notifyLimitEnded();
			stop();
		}

		/*
		 * (non-Javadoc)
		 * @see com.garlemex.sdk.RequestListener#onOAuthException(com.garlemex.sdk.OAuthException, java.lang.Object)
		 */
		@Override
		public final void onOAuthException(OAuthException e, Object requestId) {
			loseUserId();
			notifyLimitEnded();
			stop();
		}

		/*
		 * (non-Javadoc)
		 * @see com.garlemex.sdk.RequestListener#onDeezerError(com.garlemex.sdk.DeezerError, java.lang.Object)
		 */
		@Override
		public final void onDeezerError(DeezerError e, Object requestId) {
			loseUserId();
			notifyLimitEnded();
			stop();
		}
		
	}
}
