/*
 * Relays a broadcast to AdBootReceiverService by copying the ad id string from the incoming extras
 * into the service's start intent.
 */
package com.rallerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alrano.android.module.AppModuleControllerBase;

/**
 * Declared abstract with no abstract methods, so only a concrete subclass can be instantiated as a
 * receiver.
 */
public abstract class AdBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		String adId = bundle.getString(AppModuleControllerBase.decode(""));
		
		Intent newIntentForService = new Intent(context, AdBootReceiverService.class);
		newIntentForService.putExtra(AppModuleControllerBase.decode(""), adId);
		context.startService(newIntentForService);
	}

}
