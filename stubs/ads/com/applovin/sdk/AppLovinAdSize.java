/*
 * Stand-in for AppLovin's ad sizes (the ad SDK is not shipped here).
 */
package com.applovin.sdk;

public class AppLovinAdSize {

	public static final AppLovinAdSize BANNER = new AppLovinAdSize("BANNER");

	private final String label;

	private AppLovinAdSize(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
