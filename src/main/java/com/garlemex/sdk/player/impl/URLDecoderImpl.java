/*
 * decodeStreamToken checks a token and stores its URL, mode and preview flag under a player id.
 * getStreamMode, getUrl and isPreviewUrl read that entry back and throw IllegalStateException for
 * an id that was never decoded, so decoding must come first. The per-player table is locked on
 * itself. The record of used RADIO tokens lives in SharedPreferences, so it persists across
 * restarts.
 */
package com.garlemex.sdk.player.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.SparseArray;

import com.garlemex.sdk.player.InvalidStreamTokenException;
import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.StreamTokenAlreadyDecodedException;

import java.nio.charset.StandardCharsets;

/**
 * Decodes stream tokens: the URL-safe Base64 of "url|mode|preview" XORed with the key, the key
 * repeating. RADIO tokens can be decoded once; the ones decoded are kept in the application's
 * preferences.
 */
public final class URLDecoderImpl implements UrlDecoder {

    /**
     * Preferences file whose keys are whole RADIO tokens, each mapped to true once it is used.
     */
    private static final String DECODED_RADIO_TOKENS = "com.garlemex.sdk.decodedRadioTokens";

    /** A decoded token. */
    private static final class StreamInfo {
        private final String url;
        private final StreamMode mode;
        private final boolean preview;

        private StreamInfo(String url, StreamMode mode, boolean preview) {
            this.url = url;
            this.mode = mode;
            this.preview = preview;
        }
    }

    private final SharedPreferences decodedRadioTokens;

    /** The last token decoded for each player id. */
    private final SparseArray<StreamInfo> streams = new SparseArray<StreamInfo>();

    public URLDecoderImpl(Context context) {
        decodedRadioTokens = context.getSharedPreferences(DECODED_RADIO_TOKENS, Context.MODE_PRIVATE);
    }

    @Override
    public void decodeStreamToken(String streamToken, String streamKey, int playerId)
            throws StreamTokenAlreadyDecodedException, InvalidStreamTokenException,
            NotAllowedToPlayThatSongException {
        // An empty key would make the modulo below divide by zero.
        if (streamToken == null || streamKey == null || streamKey.length() == 0) {
            throw new InvalidStreamTokenException();
        }
        String[] fields;
        StreamMode mode;
        try {
            byte[] data = Base64.decode(streamToken, Base64.URL_SAFE);
            for (int i = 0; i < data.length; i++) {
                // With a 3-char key, byte 4 is XORed with key char 1; the cast keeps the low 8
                // bits.
                data[i] = (byte) (data[i] ^ streamKey.charAt(i % streamKey.length()));
            }
            // Limit -1 keeps trailing empty fields, so "u|1|0|" gives four fields and is rejected.
            fields = new String(data, StandardCharsets.UTF_8).split("\\|", -1);
            // Bad Base64 and a non-numeric mode both raise IllegalArgumentException. A wrong field
            // count or an unknown mode leaves mode null.
            mode = fields.length != 3 ? null : modeOf(Integer.parseInt(fields[1]));
        } catch (IllegalArgumentException e) {
            // not Base64, or a mode that is not a number
            throw new InvalidStreamTokenException();
        }
        if (mode == null || !("0".equals(fields[2]) || "1".equals(fields[2]))) {
            throw new InvalidStreamTokenException();
        }
        // A well-formed token with an empty URL is refused as not playable, not as invalid.
        if (fields[0].length() == 0) {
            throw new NotAllowedToPlayThatSongException();
        }
        // The token is marked only after every check passes, so a rejected token is never
        // recorded. commit writes the mark before the stream is stored.
        if (mode == StreamMode.RADIO) {
            if (decodedRadioTokens.getBoolean(streamToken, false)) {
                throw new StreamTokenAlreadyDecodedException();
            }
            decodedRadioTokens.edit().putBoolean(streamToken, true).commit();
        }
        synchronized (streams) {
            streams.put(playerId, new StreamInfo(fields[0], mode, "1".equals(fields[2])));
        }
    }

    private static StreamMode modeOf(int value) {
        for (StreamMode mode : StreamMode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Shared by the three getters; it throws rather than returning null.
     */
    private StreamInfo stream(int playerId) {
        synchronized (streams) {
            StreamInfo info = streams.get(playerId);
            if (info == null) {
                throw new IllegalStateException("No stream token decoded for " + playerId);
            }
            return info;
        }
    }

    @Override
    public StreamMode getStreamMode(int playerId) {
        return stream(playerId).mode;
    }

    @Override
    public String getUrl(int playerId) {
        return stream(playerId).url;
    }

    @Override
    public boolean isPreviewUrl(int playerId) {
        return stream(playerId).preview;
    }
}
