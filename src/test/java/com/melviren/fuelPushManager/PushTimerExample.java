/*
 * Plays out a game exit under Robolectric. It sets up the main activity and passes six timer
 * values to MainActivity.appExit. It then starts the service that call queued and steps the main
 * looper one second at a time for fifteen seconds, printing the ticker text of each newly posted
 * notification. Finally it calls StopService, idles one more second and prints the timers stored
 * in the TimeToNotify preferences.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start: does the Unity game's part, then prints each push as the service posts it. */
@RunWith(RobolectricTestRunner.class)
public class PushTimerExample {
	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildActivity(MainActivity.class).setup();

		MainActivity.appExit(3000, 5, 8, 12, 20, 30);
		// Under Robolectric a started service is only recorded as an intent, so the service is
		// built from that intent and created and started by hand.
		Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		int shown = 0;
		for (int second = 1; second <= 15; second++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// The sublist from shown to the current size holds only the pushes posted during this
			// second. Shown is moved up afterwards so no push prints twice.
			for (Notification push : shadowOf(notifications).getAllNotifications().subList(shown, shadowOf(notifications).size())) {
				System.out.println("second " + second + ": push \"" + push.tickerText + "\"");
			}
			shown = shadowOf(notifications).size();
		}
		MainActivity.StopService();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("stopped; stored timers: " + app.getSharedPreferences("TimeToNotify", 0).getAll());
	}
}
