package com.garlemex.sdk;

import android.os.Bundle;

import com.garlemex.sdk.core.SdkConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the API of the configuration in force with the tokens of an application.
 */
public final class DeezerConnect {

	private String appId;
	private String accessToken;
	private String radioToken;

	/**
	 * @param appId the id of the application
	 * @param accessToken the access token of the signed-in user, or null
	 * @param radioToken the radio token of the application, or null
	 */
	public DeezerConnect(String appId, String accessToken, String radioToken) {
		this.appId = appId;
		this.accessToken = accessToken;
		this.radioToken = radioToken;
	}

	public String getAppId() {
		return appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRadioToken() {
		return radioToken;
	}

	/**
	 * Sends a request and waits for its answer.
	 *
	 * @return the text of the answer
	 * @throws OAuthException if the API reports an error of type OAuthException
	 * @throws DeezerError if the API reports any other error
	 */
	public String requestSync(DeezerRequest request)
			throws MalformedURLException, OAuthException, IOException, DeezerError {
		// The URL is built on every call from the configuration in force, so a change of
		// environment applies from the next request.
		HttpURLConnection connection = (HttpURLConnection) buildUrl(request).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			// The bytes are decoded only once all are read, so a multibyte UTF-8 character split
			// across two reads stays whole.
			String response = out.toString("UTF-8");
			// The API can report an error inside a normal answer; this turns such an answer into
			// an exception.
			checkError(response);
			return response;
		} finally {
			// Runs on success and on every exception.
			connection.disconnect();
		}
	}

	/**
	 * Sends a request on a background thread and reports its outcome to the listener, with the
	 * request as its id.
	 */
	public void requestAsync(final DeezerRequest request, final RequestListener listener) {
		// Each call gets its own thread, and the listener runs on that thread rather than the
		// caller's.
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(requestSync(request), request);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, request);
				} catch (IOException e) {
					listener.onIOException(e, request);
				} catch (OAuthException e) {
					listener.onOAuthException(e, request);
				} catch (DeezerError e) {
					listener.onDeezerError(e, request);
				}
			}
		}.start();
	}

	private URL buildUrl(DeezerRequest request) throws MalformedURLException, UnsupportedEncodingException {
		String path = request.getPath();
		// The leading slash is dropped, and exactly one slash is put after the base, so "/user/me"
		// and "user/me" build the same URL.
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		StringBuilder url = new StringBuilder(SdkConfiguration.getInstance().getEnvConfig().getApiUrl());
		if (url.charAt(url.length() - 1) != '/') {
			url.append('/');
		}
		url.append(path);
		// The first parameter takes '?' and each later one takes '&'.
		char separator = '?';
		Bundle params = request.getParams();
		if (params != null) {
			for (String key : params.keySet()) {
				url.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
				separator = '&';
			}
		}
		// The token goes after the request's parameters; a null token sends none.
		if (accessToken != null) {
			url.append(separator).append("access_token=").append(URLEncoder.encode(accessToken, "UTF-8"));
		}
		return new URL(url.toString());
	}

	private static void checkError(String response) throws OAuthException, DeezerError {
		JSONObject error;
		try {
			// Only a JSON object whose "error" member is an object counts as an error; an array or
			// plain text is returned unchanged.
			error = new JSONObject(response).optJSONObject("error");
		} catch (JSONException e) {
			// not a JSON object: not an error either
			return;
		}
		if (error != null) {
			// When there is no message, the error object's whole text becomes the message.
			String message = error.optString("message", error.toString());
			// The type must match exactly; any other type, or none, gives a DeezerError.
			if ("OAuthException".equals(error.optString("type"))) {
				throw new OAuthException(message);
			}
			throw new DeezerError(message);
		}
	}
}
