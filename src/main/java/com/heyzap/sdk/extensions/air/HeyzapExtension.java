/*
 * Entry point that AIR loads for this native extension. createContext ignores the type and returns
 * a context whose getFunctions builds a new map of three hide functions, keyed by the names AIR
 * calls. The lifecycle methods do nothing.
 */
package com.heyzap.sdk.extensions.air;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.heyzap.sdk.extensions.air.functions.HideIncentivizedAdFunction;
import com.heyzap.sdk.extensions.air.functions.HideInterstitialAdFunction;
import com.heyzap.sdk.extensions.air.functions.HideVideoAdFunction;

import java.util.HashMap;
import java.util.Map;

/** The extension that AIR loads: its context offers the functions AIR calls by name. */
public class HeyzapExtension implements FREExtension {
	private static final String TAG = "HeyzapExtension";

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return new FREContext() {
			@Override
			public Map<String, FREFunction> getFunctions() {
				Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
				functions.put("hideInterstitialAd", new HideInterstitialAdFunction());
				functions.put("hideVideoAd", new HideVideoAdFunction());
				functions.put("hideIncentivizedAd", new HideIncentivizedAdFunction());
				return functions;
			}

			@Override
			public void dispose() {
			}
		};
	}

	@Override
	public void dispose() {
	}

	public static void log(Exception e) {
		// Logs the message and the full stack trace under TAG.
		Log.e(TAG, e.toString(), e);
	}
}
