/*
 * Stores five per-environment settings, given once to the constructor, and returns them unchanged
 * through the EnvConfig getters. Every getter except getLiveHost is final, so a subclass fixes its
 * values in the constructor call and can only reshape the live host.
 */
package com.garlemex.sdk.config;

/**
 * Base class for deezer environement configuration
 */
public abstract class AbstractEnvConfig implements EnvConfig {

	private EnvConfigs.Environment environment;
	private String authUrl;
	private String apiUrl;
	private String liveHost;
	private String appVersion;
	
	/**
	 * No argument is checked, so a null passed here is later returned as is.
	 */
	public AbstractEnvConfig(EnvConfigs.Environment environment, 
							 String authUrl, 
							 String apiUrl, 
							 String liveHost,
							 String appVersion) {
		this.environment = environment;
		this.authUrl = authUrl;
		this.apiUrl = apiUrl;
		this.liveHost = liveHost;
		this.appVersion = appVersion; 
	}
	
	/* (non-Javadoc)
	 * @see com.garlemex.sdk.config.EnvConfig#getEnvironment()
	 */
	@Override
	public final EnvConfigs.Environment getEnvironment() {
		return environment;
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.config.EnvConfig#getAuthUrl()
	 */
	@Override
	public final String getAuthUrl() {
		return authUrl;
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.config.EnvConfig#getApiUrl()
	 */
	@Override
	public final String getApiUrl() {
		return apiUrl;
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.config.EnvConfig#getLiveHost()
	 */
	@Override
	public String getLiveHost() {
		// Not final, so an override can read this raw stored value through super and transform it.
		return liveHost;
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.config.EnvConfig#getAppVersion()
	 */
	@Override
	public final String getAppVersion() {
		return appVersion;
	}
}
