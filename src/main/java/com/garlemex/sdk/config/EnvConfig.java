package com.garlemex.sdk.config;

/**
 * Used to define constants related to a particular environment.
 */
public interface EnvConfig {

	/** @return the type of environment */
	public EnvConfigs.Environment getEnvironment();

	/** @return Deezer Connect authentication URL */
	public String getAuthUrl();

	/** @return Deezer Connect API URL */
	public String getApiUrl();

	/** @return the Deezer Live host */
	public String getLiveHost();

	/** @return the current application version */
	public String getAppVersion();
}
