/*
 * Fetches and presents ads for one ad id. loadReEngagement asks the server in the background and
 * turns the answer into a notification that opens the ad's url. audioAdRetrieved plays a file that
 * AdAudioTask saved. serverUrl is shared by all instances and is set through setServerUrl.
 */
package com.rallerix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.alrano.android.listener.AppListener;
import com.alrano.android.request.AppRequest;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class AdController {
	private static final String TAG = "LBAdController";
	private static String serverUrl;

	private final Context context;
	private final String adId;

	public AdController(Context context, String adId) {
		this.context = context;
		this.adId = adId;
	}

	/**
	 * @param url the ad server's address
	 */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	/**
	 * Asks the ad server in the background for this id's re-engagement ad and posts it as a
	 * notification; an empty answer posts nothing.
	 */
	public void loadReEngagement() {
		// There is no API key and the mode is async, so no key parameter is sent and the callback
		// runs on the main thread.
		AppRequest.requestBatchAction(context, serverUrl, Collections.singletonMap("id", adId), null, false,
				new AppListener() {
					@Override
					public void onServerSync(ArrayList<String> response) {
						if (response == null || response.isEmpty()) {
							AdLog.d(TAG, "no re-engagement ad for " + adId);
							return;
						}
						try {
							// requestBatchAction splits the body into lines, so they are joined
							// back before parsing. url, title and text are all required; a missing
							// one lands in the catch and is only logged.
							JSONObject ad = new JSONObject(TextUtils.join("\n", response));
							Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getString("url")));
							Notification notification = new Notification.Builder(context)
									.setSmallIcon(context.getApplicationInfo().icon)
									.setContentTitle(ad.getString("title"))
									.setContentText(ad.getString("text"))
									.setContentIntent(PendingIntent.getActivity(context, 0, open, 0))
									.setAutoCancel(true)
									.build();
							NotificationManager manager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							// Tagged by the ad id with id 0, so a later ad for the same id
							// replaces the earlier notification.
							manager.notify(adId, 0, notification);
						} catch (Exception e) {
							AdLog.d(TAG, e.toString());
						}
					}
				});
	}

	/**
	 * Called by AdAudioTask: plays the saved file on success, else logs the result code.
	 */
	public void audioAdRetrieved(int result) {
		if (result != 0) {
			AdLog.d(TAG, "audio ad failed: " + result);
			return;
		}
		try {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(context.getFileStreamPath(AdAudioTask.fileName).getPath());
			// The player releases itself once playback ends; prepare runs synchronously before
			// start.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			AdLog.d(TAG, e.toString());
		}
	}
}
