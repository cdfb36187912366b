/*
 * Started service that builds an AdController for the ad id carried in each start intent's extras
 * and calls loadReEngagement on it.
 */
package com.rallerix;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.alrano.android.module.AppModuleControllerBase;

public class AdBootReceiverService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void launchReEngagement(Intent intent) {
		// A null intent does nothing, and any exception while reading extras or loading is
		// swallowed.
		if (intent == null) return;
		try {
			Bundle bundle = intent.getExtras();
			String adId = bundle.getString(AppModuleControllerBase.decode(""));
			
			Context context = getApplicationContext();
			AdController controller = new AdController(context, adId);
			controller.loadReEngagement();
		} catch (Exception e) { }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		launchReEngagement(intent);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

}
