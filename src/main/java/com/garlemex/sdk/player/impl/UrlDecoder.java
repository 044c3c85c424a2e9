package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.InvalidStreamTokenException;
import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.StreamTokenAlreadyDecodedException;

/**
 * Decodes a stream token into a URL and mode per player type id; the getters read the results of
 * decodeStreamToken.
 */
public interface UrlDecoder
{

    public abstract void decodeStreamToken(String streamToken, String streamKey, int type)
            throws StreamTokenAlreadyDecodedException, InvalidStreamTokenException,
            NotAllowedToPlayThatSongException;

    public abstract com.garlemex.sdk.player.impl.UrlDecoder.StreamMode getStreamMode(int type);

    public abstract String getUrl(int type);

    public abstract boolean isPreviewUrl(int type);

    /**
     * MOD streams are seekable in PlayerImpl; RADIO streams are not.
     */
    public static enum StreamMode
    {

        MOD(0),
        RADIO(1);

        private int m_value;

        private StreamMode(int value)
        {
            m_value = value;
        }

        public final int getValue()
        {
            return m_value;
        }
    }

}
