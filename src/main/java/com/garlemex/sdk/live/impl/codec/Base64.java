package com.garlemex.sdk.live.impl.codec;

/**
 * Standard Base64 decoding for live messages.
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] decode(byte[] data, int length) {
		// Decodes only the first length bytes and accepts padding and line breaks; bad input
		// throws IllegalArgumentException.
		return android.util.Base64.decode(data, 0, length, android.util.Base64.DEFAULT);
	}
}
