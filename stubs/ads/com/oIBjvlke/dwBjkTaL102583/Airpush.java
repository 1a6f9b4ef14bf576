/*
 * Stand-in for Airpush's SDK (the ad SDK is not shipped here).
 * It shows no ad, posts no notification and uses no network: each call logs one line under the tag "Airpush".
 */
package com.oIBjvlke.dwBjkTaL102583;

import android.content.Context;
import android.util.Log;

public class Airpush {

	public Airpush(Context context) {
		Log.i("Airpush", "new Airpush");
	}

	public void startPushNotification(boolean test) {
		// The test flag is only logged, whereas Airpush's SDK uses it to turn on test mode.
		Log.i("Airpush", "Airpush.startPushNotification test=" + test);
	}

	public void startSmartWallAd() {
		Log.i("Airpush", "Airpush.startSmartWallAd");
	}
}
