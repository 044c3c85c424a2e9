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
     * Instantiates a {@see BufferManager} that will handle bufferisation of the given track id.
     * @param trackId the deezer id of the track
     * @param blowfishKey the key bytes for the track
     * @return An instance of the {@see BufferManager} interface
     * @throws ClientProtocolException
     * @throws URISyntaxException
     * @throws IOException
     * @see BufferManager
     */
    BufferManager createBufferManager(String trackId, byte[] blowfishKey) throws ClientProtocolException, URISyntaxException, IOException;

}
