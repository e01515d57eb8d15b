/*
 * Pauses and resumes the activity and checks the alarms through ShadowAlarmManager and the posted
 * notification through the shadowed NotificationManager. The firing of an alarm is imitated: the
 * intent saved in the first alarm's PendingIntent is handed straight to
 * AndroidNotificationsReceiver.onReceive, so no clock is moved.
 */
package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Leaving the game schedules the reminders; a fired one is posted as a notification; coming back
 * cancels them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderTest
{
	@Test
	public void remindersWhileAway()
	{
		Play.start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager)AppCtrl.context.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager)AppCtrl.context.getSystemService(Context.NOTIFICATION_SERVICE);

		Play.activity.pause();
		// Polls in 50 ms idles, at most 100 of them, until four alarms are scheduled; the assert
		// then needs exactly four.
		for (int t = 0; alarms.getScheduledAlarms().size() < 4 && t < 5000; t += 50) Play.idle(50);
		assertEquals(4, alarms.getScheduledAlarms().size());

		ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
		// The saved intent is the one the game put into the alarm, so the receiver sees what a
		// real firing would deliver.
		new AndroidNotificationsReceiver().onReceive(AppCtrl.context, shadowOf(first.operation).getSavedIntent());
		Notification n = shadowOf(nm).getNotification(AndroidNotifications.NOTIFICATION_ID);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(StringManager.getProperty("PUSH1_4")));

		Play.activity.resume();
		for (int t = 0; !alarms.getScheduledAlarms().isEmpty() && t < 5000; t += 50) Play.idle(50);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// Resume must both cancel every alarm and clear the notification posted above.
		assertEquals(0, shadowOf(nm).size());
	}
}
