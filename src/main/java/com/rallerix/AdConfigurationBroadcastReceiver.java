/*
 * Watches for one broadcast action and forwards orientation changes to AdDisplayController,
 * calling onOrientationChanged only when the orientation differs from the last value seen.
 */
package com.rallerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrano.android.module.AppModuleControllerBase;

public class AdConfigurationBroadcastReceiver extends BroadcastReceiver {
	
	private int lastOrientation;
	private AdDisplayController displayController;

	public AdConfigurationBroadcastReceiver(AdDisplayController displayController) {
		this.displayController = displayController;
		// Seeded at construction, so the first matching broadcast triggers a callback only if
		// orientation changed since then.
		lastOrientation = this.displayController.getOrientation();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(AppModuleControllerBase.decode(""))) {
			int orientation = displayController.getOrientation();
			if (orientation != lastOrientation) {
				lastOrientation = orientation;
				displayController.onOrientationChanged(lastOrientation);
			}
		}
	}

}
