/*
 * Stand-in for AppLovin's banner view (the ad SDK is not shipped here).
 * It shows no ad and uses no network: each call logs one line under the tag "AppLovin".
 */
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends View {

	public AppLovinAdView(AppLovinAdSize size, Activity activity) {
		super(activity);
		Log.i("AppLovin", "new AppLovinAdView " + size);
	}

	public void loadNextAd() {
		Log.i("AppLovin", "AppLovinAdView.loadNextAd");
	}
}
