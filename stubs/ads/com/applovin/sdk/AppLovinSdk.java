/*
 * Stand-in for AppLovin's SDK entry point (the ad SDK is not shipped here).
 * It uses no network: the call logs one line under the tag "AppLovin".
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

	private static AppLovinSdk instance;

	public static AppLovinSdk getInstance(Context context) {
		Log.i("AppLovin", "AppLovinSdk.getInstance");
		if (instance == null)
			instance = new AppLovinSdk();
		return instance;
	}
}
