package com.rallerix;

/**
 * Handed in by the caller that registers AdConfigurationBroadcastReceiver.
 */
public interface AdDisplayController {
	int getOrientation();

	void onOrientationChanged(int orientation);
}
