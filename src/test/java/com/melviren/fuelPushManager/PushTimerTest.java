/*
 * Tests the push timer service under Robolectric. Before each test the main activity is set up.
 * startedService takes the intent that appExit queued, checks that it targets MyService and runs
 * create and startCommand on it. The tests then step the main looper in whole seconds and check
 * three things: the notifications posted, whether the service stopped itself, and the values kept
 * in the TimeToNotify preferences.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTimerTest {
	private Application app;
	private NotificationManager notificationManager;

	/**
	 * Fills the app and notificationManager fields that both tests read.
	 */
	@Before
	public void launchGame() {
		app = RuntimeEnvironment.getApplication();
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	private ServiceController<MyService> startedService() {
		Intent started = shadowOf(app).getNextStartedService();
		// Fails early if appExit queued some component other than MyService.
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void appExitPostsEachPushOnceAtItsOwnTickThenStops() {
		// energy in milliseconds, the others in ticks: each fires on the tick its value goes below zero
		MainActivity.appExit(1000, 2, 3, 4, 5, 6);
		MyService service = startedService().get();
		String[] titles = {"Energy is Full", "Come Back!", "Your purchase is complete",
				"Your upgrade is complete", "Weekly competition has ended", "Monthly competition has ended"};

		// After one second the energy timer of 1000 ms has reached zero but not gone below it, so
		// nothing is posted yet.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
		// Push n is expected after second n + 1. For example, the value 2 reaches zero at second 2
		// and goes below at second 3, which is when the second title appears.
		for (int push = 1; push <= 6; push++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
			assertEquals(push, posted.size());
			// Each push is looked up by an id equal to its position, 1 through 6, so every timer
			// posts under its own id.
			Notification notification = shadowOf(notificationManager).getNotification(push);
			assertEquals(titles[push - 1], notification.tickerText.toString());
			assertEquals(R.drawable.icon, notification.icon);
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		}
		// After seven seconds all six pushes are posted but the service is still running. One more
		// second makes it stop itself.
		assertFalse(shadowOf(service).isStoppedBySelf());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Five further seconds add nothing, so no push repeats after the stop.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(6, shadowOf(notificationManager).getAllNotifications().size());
	}

	@Test
	public void stopServiceZeroesTheStoredTimersAndStops() {
		MainActivity.appExit(10000, 20, 30, 40, 50, 60);
		MyService service = startedService().get();
		// After two seconds the 10000 ms timer reads 8000, so the remaining time is written back
		// to the preferences as it counts down.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		SharedPreferences timers = app.getSharedPreferences("TimeToNotify", 0);
		assertEquals(8000, timers.getInt("TimeInMilis", 0));

		// The stop is only observed after the next looper step.
		MainActivity.StopService();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The default of -1 makes a missing key fail. Every stored timer must be zero, and exactly
		// six keys are expected, one per timer.
		for (String key : timers.getAll().keySet()) {
			assertEquals(key, 0, timers.getInt(key, -1));
		}
		assertEquals(6, timers.getAll().size());
		// No timer ran out before the stop, so no notification may exist.
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
	}
}
