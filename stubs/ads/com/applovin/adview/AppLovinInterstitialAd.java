/*
 * Stand-in for AppLovin's interstitial (the ad SDK is not shipped here).
 * It shows no ad and uses no network: each call logs one line under the tag "AppLovin".
 */
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd {

	public static void show(Activity activity) {
		Log.i("AppLovin", "AppLovinInterstitialAd.show");
	}
}
