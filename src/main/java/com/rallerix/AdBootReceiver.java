package com.rallerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class AdBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		String adId = bundle.getString(AdWakeLock.g(""));
		
		Intent newIntentForService = new Intent(context, AdBootReceiverService.class);
		newIntentForService.putExtra(AdEncryption.g(""), adId);
		context.startService(newIntentForService);
	}

}
