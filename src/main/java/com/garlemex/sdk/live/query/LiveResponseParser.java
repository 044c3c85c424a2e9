package com.garlemex.sdk.live.query;

import android.text.TextUtils;

import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveException;
import com.garlemex.sdk.live.impl.codec.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveResponseParser {

    /**
     * Overwritten for each parsed event, so after a batch it holds the sender of the last event.
     */
    private static volatile String lastSenderId = "";

    /**
     * @return the user id which sent an event for the last message.
     */
    public static String getLastSenderId() {
        return lastSenderId;
    }

    /**
     * Gathers events from a live response.
     * 
     * @param response response to parse
     * @return an array containing all the events present in this response, or
     *         {@code null} if the response contains an error of type
     *         {@code ERROR_TIMEOUT}.
     * @throws LiveException if the user needs to call the deezer api in order
     *             to authenticate again (type=
     *             {@link LiveException.ErrorType#ERROR_NEED_API_AUTH}), or if any other error
     *             type is present.
     * @throws JSONException if the response is not a valid JSON message.
     */
    public static LiveEvent[] parseEvents(String response) throws LiveException, JSONException {

        JSONObject root = new JSONObject(response);

        // A response without "context" makes optJSONObject return null, so the next line throws a
        // NullPointerException.
        JSONObject context = root.optJSONObject("context");
        long currentTime = context.optLong("TIMESTAMP");
        Object jsonResults = root.opt("results");

        LiveEvent[] results = null;
        if (jsonResults instanceof JSONArray) {
            JSONArray eventsArray = (JSONArray) jsonResults;
            int nbEvents = eventsArray.length();
            results = new LiveEvent[nbEvents];

            for (int i = 0; i < nbEvents; i++) {
                String msg = eventsArray.getString(i);

                // Each event must hold at least four colon-separated fields: field 1 is the sender
                // id, field 2 the numeric message time, and field 3 the Base64 data.
                String[] splitted = TextUtils.split(msg, ":");
                lastSenderId = splitted[1];
                String message = splitted[2];
                String dataEncoded = splitted[3];
                String jsonStr = new String(Base64.decode(dataEncoded.getBytes(), dataEncoded.getBytes().length));

                // Long.parseLong throws NumberFormatException if field 2 is not numeric.
                LiveEvent liveEvent = new LiveEvent(jsonStr, currentTime, Long.parseLong(message));
                results[i] = liveEvent;
            }

        } else {
            // Maybe there was an error?
            Object jsonError = root.opt("error");
            if (jsonError instanceof JSONObject) {
                // Maybe an authentication error?

                JSONObject errors = (JSONObject) jsonError;
                // Only this exact message text maps to ERROR_NEED_API_AUTH; any other ERROR_AUTH
                // text is reported as UNKNOWN_ERROR.
                if (errors.has("ERROR_AUTH") && errors.opt("ERROR_AUTH").equals("Authentication Failed: Bad session")) {
                    throw new LiveException(LiveException.ErrorType.ERROR_NEED_API_AUTH, "Authentication Failed: Bad session");

                } else if (errors.has("ERROR_TIMEOUT")) {
                    // A timeout returns null, not an empty array, so callers must tell these two
                    // cases apart.
                    results = null;
                } else {
                    throw new LiveException(LiveException.ErrorType.UNKNOWN_ERROR, jsonError.toString());
                }

            } else {
                // No results and no error object yields an empty array.
                results = new LiveEvent[0];
            }
        }

        return results;
    }

}
