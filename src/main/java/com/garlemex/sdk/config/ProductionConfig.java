/*
 * Passes fixed production endpoints and the app version to the base class, and rebuilds the live
 * host URL on each call.
 */
package com.garlemex.sdk.config;

/**
 * Some contants for the production environment 
 */
public final class ProductionConfig extends AbstractEnvConfig {
	
	public ProductionConfig() {
		super(EnvConfigs.Environment.PRODUCTION, 
			  "https://connect.garlemex.com/oauth/auth.php", 
			  "https://api.garlemex.com/",
			  "live.com/",
			  "android-v0.9.3");
	}

	@Override
	public final String getLiveHost() {
		
		String host = super.getLiveHost();
		// Every "c" gets the prefix, so the stored host must contain exactly one, the one in its
		// domain ending.
		host = host.replace("c", "deezer.c");
		host = "http://" + host;
		
		return host;
	}
	
}
