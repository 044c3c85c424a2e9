/*
 * Builds the JSON bodies for subscribing to and sending on a user's own STREAM channel; both use a
 * channel key that repeats the user id.
 */
package com.garlemex.sdk.live.query;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON subscribe / send queries for live channels.
 * 
 */
public final class QueryBuilder {

    private static String buildChannelKey(final long userId, final long liveId, final String channelType) {
        StringBuilder builder = new StringBuilder();
        // For userId 42 and liveId 42 the key is 42_42_STREAM.
        builder.append(userId).append("_").append(liveId).append("_").append(channelType);
        return builder.toString();
    }

    public static String buildSubscribeQuery(String cursor, long userId) throws JSONException {

        // A null cursor becomes an empty string, so the query still has one channel object with an
        // empty cursor and the channel key.
        String subCursor = cursor == null ? "" : cursor;

        String chanKey = buildChannelKey(userId, userId, "STREAM");

        JSONObject channel = new JSONObject();
        channel.accumulate("cursor", subCursor).accumulate("chanKey", chanKey);
        JSONArray channels = new JSONArray();
        channels.put(channel);

        JSONObject query = new JSONObject();
        query.put("channels", channels);

        return query.toString();
    }

    public static String buildSendQuery(String msg, long userId) throws JSONException {

        String chanKey = buildChannelKey(userId, userId, "STREAM");

        JSONObject channel = new JSONObject();
        // Unlike the subscribe query, this channel object is returned bare, not wrapped in a
        // channels array.
        channel.accumulate("data", msg).accumulate("chanKey", chanKey);

        return channel.toString();
    }

}
