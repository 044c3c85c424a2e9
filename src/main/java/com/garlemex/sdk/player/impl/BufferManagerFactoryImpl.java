package com.garlemex.sdk.player.impl;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

/**
 * Every manager built here shares one HttpClient and the same buffer file path, so starting a new
 * download overwrites the file that an earlier manager wrote.
 */
public final class BufferManagerFactoryImpl implements BufferManagerFactory {

	private NetworkStateChecker networkStateChecker;
	
	private String bufferFilePath; 

	private HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());

  
    
	/**
	 * @param pathBufferFile the path on file system of the file in which we have to dump music streams.
	 * @param stateChecker network state checker, or null.
	 */
	public BufferManagerFactoryImpl(String pathBufferFile, NetworkStateChecker stateChecker) {
		this.bufferFilePath = pathBufferFile;
		this.networkStateChecker = stateChecker;
	}
    
	/**
	 * This method build an StreamingBufferManger.
	 */
	@Override
	public final BufferManager createBufferManager(String url, byte[] header) throws ClientProtocolException, URISyntaxException, IOException {
		return new StreamingBufferManager(this.httpClient, url, header, this.bufferFilePath, this.networkStateChecker);
	}

}
