/*
 * Stand-in for Chartboost's SDK (the ad SDK is not shipped here).
 * It shows no ad and uses no network: each call logs one line under the tag "Chartboost".
 */
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

public class ChartBoost {

	private static ChartBoost shared;

	private String appId, appSignature;

	public static ChartBoost getSharedChartBoost(Context context) {
		Log.i("Chartboost", "ChartBoost.getSharedChartBoost");
		if (shared == null)
			shared = new ChartBoost();
		return shared;
	}

	public void setAppId(String appId) {
		Log.i("Chartboost", "ChartBoost.setAppId " + appId);
		this.appId = appId;
	}

	public void setAppSignature(String appSignature) {
		Log.i("Chartboost", "ChartBoost.setAppSignature " + appSignature);
		this.appSignature = appSignature;
	}

	public void install() {
		Log.i("Chartboost", "ChartBoost.install id=" + appId + " signature=" + appSignature);
	}

	/**
	 * The delegate is not stored, so it is never called back, unlike Chartboost's SDK, which
	 * reports ad events to it.
	 */
	public void setDelegate(ChartBoostDelegate delegate) {
		Log.i("Chartboost", "ChartBoost.setDelegate");
	}

	public void showInterstitial() {
		Log.i("Chartboost", "ChartBoost.showInterstitial");
	}
}
