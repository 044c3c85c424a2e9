package com.garlemex.sdk.config;

/**
 * The kinds of environment an {@link EnvConfig} can describe.
 */
public final class EnvConfigs {

	private EnvConfigs() {
	}

	/**
	 * There are only two kinds, so a switch over Environment must cover both.
	 */
	public static enum Environment {
		PRODUCTION,
		/** servers set up for testing */
		TEST
	}
}
