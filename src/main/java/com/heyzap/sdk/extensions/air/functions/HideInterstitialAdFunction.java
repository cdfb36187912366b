/*
 * Native AIR extension function that closes the interstitial ad without reading its arguments;
 * failures are logged via HeyzapExtension rather than thrown, and the result is always null.
 */
package com.heyzap.sdk.extensions.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.extensions.air.HeyzapExtension;

public class HideInterstitialAdFunction implements FREFunction {
	  private static String TAG = "HideInterstitialAdFunction";
	  public FREObject call(FREContext context, FREObject[] args) {
		try {
			InterstitialAd.dismiss();
		} catch (Exception e) {
			HeyzapExtension.log(e);
		}
		return null;
	  }
	}
