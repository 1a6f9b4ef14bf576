/*
 * Stand-in for Chartboost's delegate (the ad SDK is not shipped here).
 */
package com.chartboost.sdk;

import android.util.Log;

public class ChartBoostDelegate {

	public void didFailToLoadInterstitial() {
		Log.i("Chartboost", "ChartBoostDelegate.didFailToLoadInterstitial");
	}
}
