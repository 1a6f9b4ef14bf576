/*
 * Holds the game's helpers that keep state across launches in the private preferences file named
 * "utils", read through prefs. The file holds "lastPlay", which PushService reads; "launchCount"
 * and "dontShowAgain", which drive the rating prompt. The class also sets the single alarm that
 * starts PushService, and runs an HTTP handshake whose 200 answer clears FlashWebView.doHandshake.
 */
package com.dorrifen.neonracing;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Utils {

	public static final int LAUNCHES_UNTIL_PROMPT = 5;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	public static final long RETENTION_DELAY = 24L * 60 * 60 * 1000; // a day without play
	public static final String DEFAULT_SERVER = "http://api.flashmirror.example";

	// the handshake under way, if any
	static Thread handshake;

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("utils", Context.MODE_PRIVATE);
	}

	// records now as the time of the last play
	public static void pushRetention(Context context) {
		// commit writes synchronously, so the time is stored before this method returns.
		prefs(context).edit().putLong("lastPlay", System.currentTimeMillis()).commit();
	}

	// one alarm for PushService: a new call replaces the pending one
	public static void scheduleService(Context context, long delayMillis) {
		// The request code, component and flags are the same on every call, so getService yields a
		// matching PendingIntent, and AlarmManager.set replaces the earlier alarm rather than
		// adding a second one.
		PendingIntent pending = PendingIntent.getService(context, 0,
				new Intent(context, PushService.class), 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pending);
	}

	// tells the game's server that this install runs
	public static void handShake(final Context context, boolean async) {
		Runnable call = new Runnable() {
			public void run() {
				try {
					String device = Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					int version = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
					// The system property neonracing.server overrides the default base, which is
					// how HandshakeTest aims this at a local server. The package and the device ID
					// are URL-encoded, so "a1 b2" becomes "a1+b2", and a missing ID is sent as an
					// empty value.
					URL url = new URL(System.getProperty("neonracing.server", DEFAULT_SERVER)
							+ "/handshake?package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
							+ "&version=" + version
							+ "&device=" + URLEncoder.encode(device == null ? "" : device, "UTF-8"));
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					// getResponseCode sends the request and waits up to the 10 s timeouts. Only
					// 200 clears doHandshake. Any other status, or any exception, is just logged
					// and leaves the flag set, so a later start tries again.
					int status = connection.getResponseCode();
					connection.disconnect();
					if (status == HttpURLConnection.HTTP_OK)
						FlashWebView.doHandshake = false;
					else
						Log.w("Utils", "handshake answered " + status);
				} catch (Exception e) {
					Log.w("Utils", "handshake failed: " + e);
				}
			}
		};
		// The asynchronous path runs the call on a new thread named "handshake" so the caller
		// doesn't wait. Otherwise the call blocks the caller's thread until the answer arrives or
		// a timeout ends it.
		if (async) {
			handshake = new Thread(call, "handshake");
			handshake.start();
		} else {
			call.run();
		}
	}

	// counts a launch and, from the LAUNCHES_UNTIL_PROMPT-th on, asks the player to rate the game
	public static void appRater(final Context context) {
		final SharedPreferences prefs = prefs(context);
		if (prefs.getBoolean("dontShowAgain", false))
			return;
		// The count rises before the check. With LAUNCHES_UNTIL_PROMPT at 5, the prompt first
		// shows on the fifth call and then on every later call, until a button sets dontShowAgain
		// or resets the count.
		int launches = prefs.getInt("launchCount", 0) + 1;
		prefs.edit().putInt("launchCount", launches).commit();
		if (launches < LAUNCHES_UNTIL_PROMPT)
			return;

		String appName = context.getString(R.string.app_name);
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("Rate " + appName);
		b.setIcon(R.drawable.googleplay);
		b.setMessage("If you enjoy playing " + appName + ", please take a moment to rate it.");
		b.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Opens the store page for this package through a market: URI, then stops all
				// later prompts.
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName())));
				prefs.edit().putBoolean("dontShowAgain", true).commit();
			}
		});
		b.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Resetting to 0 brings the prompt back on the fifth call after this one: those
				// calls count 1, 2, 3, 4 and then 5.
				prefs.edit().putInt("launchCount", 0).commit();
			}
		});
		b.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				prefs.edit().putBoolean("dontShowAgain", true).commit();
			}
		});
		// A dialog cancelled without pressing any button changes nothing stored, so the next call
		// asks again.
		b.create().show();
	}
}
