package com.garlemex.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * URL and encoding helpers.
 */
public final class UrlParser {

	private UrlParser() {
	}

	/**
	 * @return the URL-decoded parameters of the query and of the fragment of the given URL
	 */
	public static Bundle parse(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		// The fragment is read after the query, so a name present in both keeps the fragment's
		// value.
		putParameters(values, uri.getEncodedQuery());
		putParameters(values, uri.getEncodedFragment());
		return values;
	}

	private static void putParameters(Bundle values, String encoded) {
		if (encoded == null) {
			return;
		}
		// Empty pairs from "&&" or a trailing '&' are skipped. A pair is split at its first '=',
		// so a value may itself contain '='; a pair with no '=' gets an empty value.
		for (String pair : encoded.split("&")) {
			if (pair.length() > 0) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				// '+' becomes a space, so for example "a%2Bb+c" decodes to "a+b c".
				values.putString(URLDecoder.decode(name, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	/** @return the URL-safe Base64 text of the given bytes */
	public static String encode(byte[] data) {
		// Uses '-' and '_', with no padding and no line breaks; for example 1 byte gives 2
		// characters.
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/** @return the URL-safe Base64 text of the UTF-8 bytes of the given text */
	public static String encode(String text) {
		return encode(text.getBytes(StandardCharsets.UTF_8));
	}

	/** @return the id of this device */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
