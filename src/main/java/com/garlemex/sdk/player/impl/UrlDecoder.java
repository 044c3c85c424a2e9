/*
 * Declares the stream-token decoder PlayerImpl calls while initializing a song, plus the two
 * stream modes it reports.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.InvalidStreamTokenException;
import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.StreamTokenAlreadyDecodedException;

/**
 * Decodes a stream token into a URL and mode per player id; the getters read the results of
 * decodeStreamToken.
 */
public interface UrlDecoder
{

    /**
     * PlayerImpl passes realPlayer.getId() here and to each getter, so every read refers to the
     * token decoded for that player.
     */
    public abstract void decodeStreamToken(String streamToken, String streamKey, int playerId)
            throws StreamTokenAlreadyDecodedException, InvalidStreamTokenException,
            NotAllowedToPlayThatSongException;

    public abstract StreamMode getStreamMode(int playerId);

    public abstract String getUrl(int playerId);

    public abstract boolean isPreviewUrl(int playerId);

    public static enum StreamMode
    {

        /**
         * PlayerImpl allows seeking only in MOD mode.
         */
        MOD(0),
        RADIO(1);

        private int value;

        private StreamMode(int value)
        {
            this.value = value;
        }

        public final int getValue()
        {
            return value;
        }
    }

}
