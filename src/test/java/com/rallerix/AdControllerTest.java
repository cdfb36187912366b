/*
 * Tests three parts of the ad library under Robolectric. The first is the re-engagement broadcast
 * path against a MockWebServer. The second is the audio ad task's result reaching AdController.
 * The third is AdConfigurationBroadcastReceiver reporting orientation changes. broadcastAdId sends
 * an intent carrying an ad id to a receiver subclass and starts by hand the service it queued. Log
 * lines under the LBAdController tag show how the controller reacted.
 */
package com.rallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import com.alrano.android.module.AppModuleLoaderTest;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
	/** As an app that uses the library declares it. */
	public static class BootReceiver extends AdBootReceiver {
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Package-private and static so other tests can send an ad id the same way without an instance
	 * of this class.
	 */
	static void broadcastAdId(Application app, String adId) {
		new BootReceiver().onReceive(app, new Intent("com.example.REENGAGE").putExtra("", adId));
		Robolectric.buildService(AdBootReceiverService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
	}

	@Test
	public void reEngagementBroadcastPostsTheAdAndAnEmptyAnswerNothing() throws Exception {
		MockWebServer server = new MockWebServer();
		// MockWebServer answers requests in the order they arrive. The first request, for "none",
		// gets the empty body, and the second, for "ad-42", gets the JSON ad.
		server.enqueue(new MockResponse().setBody(""));
		server.enqueue(new MockResponse().setBody("{\"title\": \"We miss you\", \"text\": \"A gift waits\", \"url\": \""
				+ server.url("/offer") + "\"}"));
		AdController.setServerUrl(server.url("/reengage").toString());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		broadcastAdId(app, "none");
		broadcastAdId(app, "ad-42");
		AppModuleLoaderTest.idleUntil(() -> shadowOf(notifications).size() > 0);
		// Each takeRequest waits up to five seconds. The id query parameter of each request must
		// match the ad id that was broadcast, in order.
		assertEquals("none", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().queryParameter("id"));
		assertEquals("ad-42", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().queryParameter("id"));
		// A count of one shows that the empty answer posted nothing.
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("We miss you", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A gift waits", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping opens the ad's url with ACTION_VIEW rather than starting an app component.
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(server.url("/offer").toString(), tap.getDataString());
		server.shutdown();
	}

	@Test
	public void audioAdResultReachesTheController() throws Exception {
		AdController controller = new AdController(app, "audio");
		// Nothing is expected to listen on loopback port 1, so the download fails. The get() call
		// waits for the background work, and idling the main looper then delivers the result,
		// whose logged failure text is checked as it stands.
		new AdAudioTask(controller, app).execute("http://127.0.0.1:1/ad.mp3").get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("audio ad failed: 3", ShadowLog.getLogsForTag("LBAdController").get(0).msg);

		// A small file named audioads.mp3 must exist so the controller has a saved file to play.
		FileOutputStream saved = app.openFileOutput("audioads.mp3", Context.MODE_PRIVATE);
		saved.write(new byte[] {1, 2, 3});
		saved.close();
		String path = app.getFileStreamPath("audioads.mp3").getPath();
		// Registering a 1000 ms duration for that path lets ShadowMediaPlayer accept it as a data
		// source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every player the controller creates, so the first one can be
		// inspected.
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
		// With result 0 the controller is expected to play the saved file: the first player's
		// source is that path and its state is STARTED.
		controller.audioAdRetrieved(0);
		assertEquals(DataSource.toDataSource(path), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void orientationChangeIsReportedOncePerChange() {
		// Single-element arrays let the anonymous controller read a changing orientation and
		// record its reports.
		final int[] orientation = {1};
		final List<Integer> reported = new ArrayList<Integer>();
		app.registerReceiver(new AdConfigurationBroadcastReceiver(new AdDisplayController() {
			@Override
			public int getOrientation() {
				return orientation[0];
			}

			@Override
			public void onOrientationChanged(int newOrientation) {
				reported.add(newOrientation);
			}
		}), new IntentFilter(""));
		// Delivery waits on the main looper, which the idle below runs. All three broadcasts
		// therefore see orientation 2, yet only one report of 2 is expected, with no error logged.
		app.sendBroadcast(new Intent(""));
		orientation[0] = 2;
		app.sendBroadcast(new Intent(""));
		app.sendBroadcast(new Intent(""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(2), reported);
		assertTrue(ShadowLog.getLogsForTag("LBAdController").isEmpty());
	}
}
