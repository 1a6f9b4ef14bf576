/*
 * Checks the day-without-play reminder under Robolectric. It covers the alarm a game start leaves
 * behind, and what PushService does when the last play was more than a day ago, less than a day
 * ago, or never recorded. remind writes "lastPlay" into the same preferences that Utils uses, then
 * starts the service once. Alarms and notifications are read from Robolectric's shadows of the
 * system services.
 */
package com.dorrifen.neonracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetentionTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	// runs PushService as its alarm would, the last play that long ago (or none)
	private void remind(Long playedAgo) {
		if (playedAgo != null)
			Utils.prefs(app).edit().putLong("lastPlay", System.currentTimeMillis() - playedAgo).commit();
		// startCommand(0, 1) passes flags 0 and start ID 1. Whichever branch runs, the service
		// must have stopped itself.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void theGameStartLeavesOneAlarmForPushService40sAhead() {
		long before = System.currentTimeMillis();
		Robolectric.buildActivity(FlashWebView.class).setup();
		Robolectric.buildActivity(FlashWebView.class).setup();

		// Two starts still leave a single alarm, because scheduleService's matching PendingIntent
		// replaces the first one.
		assertEquals(1, alarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		assertEquals(PushService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The start schedules the alarm 40 s ahead. The window runs from the clock before the
		// first start to the clock after the second.
		assertTrue(alarm.triggerAtTime >= before + 40000 && alarm.triggerAtTime <= System.currentTimeMillis() + 40000);
	}

	@Test
	public void aDayAfterTheLastPlayTheReminderOpensTheGame() {
		// The last play was a day plus 1 s ago, so remaining is -1000 and the notification branch
		// runs.
		remind(Utils.RETENTION_DELAY + 1000);

		assertEquals(1, notifications().size());
		Notification reminder = notifications().get(0);
		assertEquals(R.drawable.push_icon, reminder.icon);
		assertTrue((reminder.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(FlashWebView.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		// The RemoteViews are inflated into a throwaway parent so the title text can be read.
		View shown = reminder.contentView.apply(app, new FrameLayout(app));
		assertEquals("Neon Racing", ((TextView) shown.findViewById(R.id.notContentTitle)).getText().toString());
		// Posting the reminder schedules no new alarm.
		assertEquals(0, alarms().size());
	}

	@Test
	public void beforeTheDayIsUpItRearmsForThatMoment() {
		long hour = 60 * 60 * 1000;
		remind(hour);
		assertEquals(0, notifications().size());
		assertEquals(1, alarms().size());
		// The due time is now, minus an hour, plus a day: 23 h ahead. The 5 s tolerance covers the
		// time between writing and checking.
		long due = System.currentTimeMillis() - hour + Utils.RETENTION_DELAY;
		assertEquals(due, alarms().get(0).triggerAtTime, 5000);
	}

	@Test
	public void withNoPlayRecordedItDoesNothing() {
		// With nothing written, "lastPlay" reads as 0, and the service stops without posting or
		// scheduling anything.
		remind(null);
		assertEquals(0, notifications().size());
		assertEquals(0, alarms().size());
	}
}
