/*
 * Decides, each time its alarm starts it, whether a day has passed since the "lastPlay" time that
 * Utils.pushRetention stores. If not, it rearms the alarm for the rest of that day through
 * Utils.scheduleService. If so, it posts a notification that opens FlashWebView when tapped.
 * Either way it stops itself, so nothing stays running between alarms.
 */
package com.dorrifen.neonracing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

// Reminds a player who has not played for a day; started by the alarm of Utils.scheduleService.
public class PushService extends Service {

	public static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		long lastPlay = Utils.prefs(this).getLong("lastPlay", 0);
		// Zero means no play was ever recorded. Then neither a notification nor a new alarm
		// follows, and reminders stay off until a later game start schedules again.
		if (lastPlay != 0) {
			// Time left in the one-day window. For example, a last play 23 h ago leaves 1 h, and
			// the alarm is reset to fire in that hour.
			long remaining = lastPlay + Utils.RETENTION_DELAY - System.currentTimeMillis();
			if (remaining > 0) {
				Utils.scheduleService(this, remaining);
			} else {
				String appName = getString(R.string.app_name);
				RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_layout);
				view.setImageViewResource(R.id.notImage, R.drawable.icon);
				view.setTextViewText(R.id.notContentTitle, appName);
				view.setTextViewText(R.id.notContentText, "Come back and play " + appName + "!");

				Notification notification = new Notification(R.drawable.push_icon, appName,
						System.currentTimeMillis());
				notification.contentView = view;
				// NEW_TASK is needed because the activity is launched from outside any activity.
				// Request code 0 and flags 0 are passed unchanged to PendingIntent.getActivity.
				notification.contentIntent = PendingIntent.getActivity(this, 0,
						new Intent(this, FlashWebView.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(
						NOTIFICATION_ID, notification);
			}
		}
		// Each start handles one check and then ends. START_NOT_STICKY keeps the system from
		// recreating the service unless a new alarm starts it.
		stopSelf();
		return START_NOT_STICKY;
	}
}
