package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.LiveManager;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.query.LiveResponseParser;
import com.garlemex.sdk.live.query.QueryBuilder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Default implementation of a LiveManager
 * {@hide}
 */
public final class DefaultLiveManager implements LiveManager {
	
	/**
	 * A factory that tracks created sockets so it is easy to close all
	 * currently opened sockets
	 */
	private static final class SocketTrackingFactory implements SocketFactory {
		
		/** The created sockets */
		private List<Socket> sockets;
		
		/** Default constructor */
		private SocketTrackingFactory() {
			// Sockets stay listed after closeAll; createSocket prunes the closed ones.
			sockets = new ArrayList<Socket>();
		}
		
		/** Closes all currently opened Sockets */
		public synchronized void closeAll() {
			for(Socket socket : sockets) {
				// Only sockets still open are touched, since shutdownInput fails on a closed
				// socket; the try sits inside the loop so one failure does not skip the rest.
				if (socket != null && !socket.isInputShutdown() && !socket.isClosed()) {
					try {
						socket.shutdownInput();
						socket.close();
					} catch (IOException e) {
						//not much we can do about it.
					}
				}
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket, java.lang.String, int, java.net.InetAddress, int, org.apache.http.params.HttpParams)
		 */
		@Override
		public final Socket connectSocket(Socket sock, String host, int port,
				InetAddress localAddress, int localPort, HttpParams params)
				throws UnknownHostException, IOException,
				ConnectTimeoutException {
			
			// A socket already closed by closeAll is handed back unconnected, so no connection is
			// opened after stop.
			if (!sock.isClosed()) {
				InetSocketAddress remoteSocketAddr = new InetSocketAddress(host, port);
				// The connection timeout from params becomes the read timeout; connect itself is
				// called without a timeout.
				sock.setSoTimeout(HttpConnectionParams.getConnectionTimeout(params));
				sock.connect(remoteSocketAddr);
			}
			return sock;
		}

		/*
		 * (non-Javadoc)
		 * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
		 */
		@Override
		public synchronized final Socket createSocket() throws IOException {
			// closed sockets are forgotten, so that reconnections do not pile them up
			for (Iterator<Socket> it = sockets.iterator(); it.hasNext();) {
				if (it.next().isClosed()) {
					it.remove();
				}
			}
			Socket s = new Socket();
			sockets.add(s);
			return s;
		}

		/*
		 * (non-Javadoc)
		 * @see org.apache.http.conn.scheme.SocketFactory#isSecure(java.net.Socket)
		 */
		@Override
		public final boolean isSecure(Socket sock) {
			// Plain sockets only; both registered schemes are unencrypted.
			return false;
		}

	};

	
	/**
	 * Counts managers created in this process; each new value names the sender and receiver
	 * threads.
	 */
	private static int instanceCount = 0;

	/** The underlying receiver */
	private LiveReceiver receiver = null;
	/** The underlying sender */
	private LiveSender sender = null;
	/** The socket factory that will enable finely closing all created sockets */
	private SocketTrackingFactory socketFactory;
	
	/**
	 * Null base URL or token throws IllegalArgumentException; userId is not checked. The sender
	 * starts at once, the receiver only on startListening.
	 */
	public DefaultLiveManager(String urlLiveBase, String deezerToken, long userId) {
		super();
		
		if (urlLiveBase == null) {
			throw new IllegalArgumentException("LiveManager doesn't support null urlLiveBase.");
		}
		if (deezerToken == null) {
			throw new IllegalArgumentException("LiveManager doesn't support null deezerToken.");
		}
		instanceCount++;
		socketFactory = new SocketTrackingFactory();
		
		HttpParams params = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Both schemes use the tracking factory, so closeAll reaches every socket either client
		// opened; http-test defaults to port 4001.
		schemeRegistry.register(new Scheme("http", socketFactory, 80));
		schemeRegistry.register(new Scheme("http-test", socketFactory, 4001));
		
		//prepare and start sender
		DefaultHttpClient sendClient = new DefaultHttpClient(new SingleClientConnManager(params, schemeRegistry), new BasicHttpParams());
		// query builder shared by sender and receiver
		QueryBuilder channelBuilder = new QueryBuilder();
		String urlSend = urlLiveBase + "send/" + deezerToken;
		sender = new LiveSenderThread(sendClient, channelBuilder, urlSend, userId, instanceCount);
		sender.start();
		
		//prepare receiver. Not started here
		DefaultHttpClient receiveClient = new DefaultHttpClient(new SingleClientConnManager(params, schemeRegistry), new BasicHttpParams());
		LiveResponseParser responseReader = new LiveResponseParser();
		String urlRecv = urlLiveBase + "recv/" + deezerToken;
		// Sender and receiver each get their own single-connection manager, so a pending receive
		// does not hold the connection a send needs.
		receiver = new LiveReceiverThread(receiveClient, channelBuilder, responseReader, urlRecv, userId, instanceCount);
	}

	/*
	 * (non-Javadoc)
	 * @see com.garlemex.sdk.live.LiveManager#stop()
	 */
	@Override
	public final void stop() {
		// Sockets are closed first so that reads blocked in the sender or receiver return.
		socketFactory.closeAll();
		if (receiver != null) {
			receiver.stopListening();
		}
		if (sender != null) {
			sender.stopSender();
		}
		// Only the sender is dropped, so later sendMessage calls are ignored; the receiver
		// reference is kept.
		sender = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.garlemex.sdk.live.LiveManager#startListening(com.garlemex.sdk.live.event.LiveEventListener)
	 */
	@Override
	public final void startListening(LiveEventListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener can't be null.");
		}
		
		if (receiver != null) {
			receiver.startListening(listener);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.garlemex.sdk.live.LiveManager#sendMessage(java.lang.String)
	 */
	@Override
	public final void sendMessage(String message) {
		// After stop the message is silently discarded.
		if (sender != null) {
			sender.enqueue(message);
		}
	}

}
