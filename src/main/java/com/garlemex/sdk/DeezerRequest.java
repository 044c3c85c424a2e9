/*
 * Holds the API path and the parameters that DeezerConnect turns into a request URL, dropping one
 * leading slash from the path.
 */
package com.garlemex.sdk;

import android.os.Bundle;

/**
 * A request to the API: a path and optional parameters.
 */
public final class DeezerRequest {

	private String path;
	private Bundle params;

	public DeezerRequest(String path) {
		// Uses an empty Bundle, so the URL gets no parameters.
		this(path, new Bundle());
	}

	public DeezerRequest(String path, Bundle params) {
		this.path = path;
		this.params = params;
	}

	public String getPath() {
		return path;
	}

	public Bundle getParams() {
		return params;
	}

	@Override
	public String toString() {
		return "DeezerRequest [path=" + path + ", params=" + params + "]";
	}
}
