package com.garlemex.sdk.player.impl;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

/**
 * Factory used for creating the bufferisation object.
 *
 */
public interface BufferManagerFactory {

    /**
     * Instantiates a {@see BufferManager} that will handle bufferisation of the given stream.
     * @param url the url of the stream
     * @param header the bytes to write before the stream
     * @return An instance of the {@see BufferManager} interface
     * @throws ClientProtocolException
     * @throws URISyntaxException
     * @throws IOException
     * @see BufferManager
     */
    BufferManager createBufferManager(String url, byte[] header) throws ClientProtocolException, URISyntaxException, IOException;

}
