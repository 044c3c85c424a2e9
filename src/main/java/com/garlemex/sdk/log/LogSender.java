package com.garlemex.sdk.log;

import android.os.Bundle;

import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.DeezerRequest;
import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.UrlParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A simple thread used to log the listening on a music.
 */
public final class LogSender extends Thread implements LogSink {

	/** A Deezer Connect object. */
	private DeezerConnect deezerConnect = null;

	/** The queue that contains the logs to send. */
	private Queue<LogRecord> queue = new LinkedList<LogRecord>();

	/** The number of consecutive sending failures. */
	private int consecutiveFailures = 0;

	/** Will stop as soon as possible when true. */
	private boolean stopped = false;

	/**
	 * Build a new Logger with the deezerConnect that will be used.
	 * 
	 * @param deezerConnect
	 *            a Deezer Connect object
	 */
	public LogSender(DeezerConnect deezerConnect) {
		if (deezerConnect == null) {
			throw new IllegalArgumentException("LogSender doesn't support null deezerConnect.");
		}
		this.deezerConnect = deezerConnect;
	}

	/**
	 * Send the saved listening to server.
	 * 
	 * @param logRecord
	 *            the record to send
	 * @return the response of the server, or null if the log could not be sent
	 */
	private String sendLog(LogRecord logRecord) {
		// Null means not sent; run keeps the record queued and counts a failure.
		String response = null;

		Bundle params = new Bundle();
		params.putString("track", encodeLog(logRecord));
		params.putString("app_id", deezerConnect.getAppId());
		DeezerRequest request = new DeezerRequest("log/listen", params);

		try {
			response = deezerConnect.requestSync(request);
		} catch (MalformedURLException e) {
			// not sent: the null response tells the caller
		} catch (OAuthException e) {
			// not sent
		} catch (IOException e) {
			// not sent
		} catch (DeezerError e) {
			// not sent
		}

		return response;
	}

	/**
	 * Encode a record to the format expected by the backend and encode it with
	 * the AccessToken or RadioToken.
	 * 
	 * @param logRecord
	 *            the record to encode
	 * @return the encoded string
	 */
	private String encodeLog(LogRecord logRecord) {
		// sngId|mode|isPreview
		String log = "" + logRecord.getSongId() + "|" + logRecord.getMode().getValue() + "|"
				+ (logRecord.isPreview() ? 1 : 0);

		String token = deezerConnect.getAccessToken();
		if (token == null) {
			token = deezerConnect.getRadioToken();
		}

		// XOR is truncated to the shorter string: a 7-char log such as "123|1|0" with a 40-char
		// token gives 7 bytes. If both tokens are null, token.length() throws
		// NullPointerException.
		int size = Math.min(token.length(), log.length());
		byte[] tmp = new byte[size];
		for (int i = 0; i < size; i++) {
			// The cast keeps only the low 8 bits of each XORed char.
			tmp[i] = (byte) (token.charAt(i) ^ log.charAt(i));
		}

		return UrlParser.encode(tmp);
	}

	/**
	 * Clear the queue of records.
	 */
	@Override
	public final void clear() {
		synchronized (queue) {
			queue.clear();
		}
		// Clearing also ends the thread; the notify below wakes run if it is waiting on an empty
		// queue.
		stopped = true;
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	/**
	 * Add a new LogRecord to send.
	 * 
	 * @param logRecord
	 *            the logRecord to send
	 */
	@Override
	public final void add(LogRecord logRecord) {
		synchronized (queue) {
			queue.add(logRecord);
			queue.notifyAll();
		}
	}

	@Override
	public final void run() {
		while (!this.stopped) {
			LogRecord rec = null;
			synchronized (queue) {
				while (queue.isEmpty()) {
					try {
						// checked before waiting, so that a clear() meanwhile is not missed
						if (stopped) {
							// abort
							return;
						}
						this.queue.wait();
					} catch (InterruptedException e) {
						continue;
					}
				}
				// Peeked, not polled: the record leaves the queue only after a successful send.
				rec = queue.peek();
			}
			// Rechecked outside the lock so a clear() during the wait prevents a send.
			if (stopped) {
				return;
			}
			// a record that could not be sent stays first in the queue, to be sent again
			if (sendLog(rec) != null) {
				consecutiveFailures = 0;
				synchronized (queue) {
					queue.poll();
				}
			} else {
				consecutiveFailures++;
			}

			// wait 20 seconds after repeated failures.
			if (consecutiveFailures >= 3) {

				try {
					// Once three failures in a row occur, every further failure sleeps 20 s until
					// a success resets the count; an interrupt skips the sleep.
					sleep(20 * 1000);
				} catch (InterruptedException e) {
					continue;
				}
			}
		}
	}

}
