/*
 * Walks through the re-engagement path under Robolectric. A MockWebServer queues one JSON ad,
 * AdController is pointed at that server, and a subclass of AdBootReceiver receives an intent that
 * carries an ad id. The service the receiver queues is created and started by hand. The main
 * looper is then idled until a notification appears, and the request path and the notification's
 * title, text and tap target are printed.
 */
package com.rallerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alrano.android.module.AppModuleLoaderTest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: does the app's part, with the ad server's answer served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerExample {
	/** The app's receiver, as it declares it. */
	public static class GameBootReceiver extends AdBootReceiver {
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MockWebServer server = new MockWebServer();
		// The ad's url is built from the same loopback server, so the tap target printed later
		// points back at it.
		server.enqueue(new MockResponse().setBody("{\"title\": \"Your bosses are back\", \"text\": \"Tap for a free round\","
				+ " \"url\": \"" + server.url("/free-round") + "\"}"));
		AdController.setServerUrl(server.url("/reengage").toString());

		// The ad id travels as an extra under the empty key, as in AdControllerTest.
		new GameBootReceiver().onReceive(app, new Intent().putExtra("", "boss-7"));
		Intent service = shadowOf(app).getNextStartedService();
		System.out.println("receiver started " + service.getComponent().getShortClassName());
		Robolectric.buildService(AdBootReceiverService.class, service).create().startCommand(0, 1);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until a notification exists, because the fetch and the post happen after
		// startCommand returns.
		AppModuleLoaderTest.idleUntil(() -> shadowOf(notifications).size() > 0);
		// The printed path includes the query that AdController added to the reengage url.
		System.out.println("server asked for " + server.takeRequest().getPath());
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		System.out.println("notification: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
				+ posted.extras.getString(Notification.EXTRA_TEXT) + " -> opens "
				+ shadowOf(posted.contentIntent).getSavedIntent().getDataString());
		// Shutting the server down releases its loopback port.
		server.shutdown();
	}
}
