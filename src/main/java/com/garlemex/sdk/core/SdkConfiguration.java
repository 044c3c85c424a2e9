package com.garlemex.sdk.core;

import com.garlemex.sdk.config.EnvConfig;
import com.garlemex.sdk.config.ProductionConfig;

/**
 * Holds the environment configuration in force for the whole SDK.
 */
public final class SdkConfiguration {

	private static final SdkConfiguration INSTANCE = new SdkConfiguration();

	/**
	 * volatile, so a configuration set on one thread is seen by requests built on others.
	 */
	private volatile EnvConfig envConfig = new ProductionConfig();

	private SdkConfiguration() {
	}

	public static SdkConfiguration getInstance() {
		return INSTANCE;
	}

	public EnvConfig getEnvConfig() {
		return envConfig;
	}

	/** Points the SDK at the servers of the given configuration. */
	public void setEnvConfig(EnvConfig envConfig) {
		// URLs that are already built keep the old host; only later requests use the new one.
		this.envConfig = envConfig;
	}

	/** @return the URL of the live host */
	public String getLiveSettings() {
		return envConfig.getLiveHost();
	}
}
