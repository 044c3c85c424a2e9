package com.garlemex.sdk.player.impl;

/**
 * 
 * Interface used to generate header for mp3 streams.
 *
 */
public interface HeaderGenerator {
   
	/**
	 * this method generates an header for a given track id and key.
	 * @param trackId the id of track to decrypt
	 * @param trackKey the key of track to decrypt
	 * @return the header to concat before mp3 stream.
	 * @throws HeaderCreationException when an exception occurs at header creation.
	 */
	public byte[] generateHeader(long trackId, String trackKey) throws HeaderCreationException;
}
