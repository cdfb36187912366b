/*
 * Native function for an AIR extension that dismisses the incentivized ad; it ignores its
 * arguments, logs any exception through HeyzapExtension instead of throwing, and always returns
 * null.
 */
package com.heyzap.sdk.extensions.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.extensions.air.HeyzapExtension;

public class HideIncentivizedAdFunction implements FREFunction {
	private static String TAG = "HideIncentivizedAdFunction";
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			IncentivizedAd.dismiss();
		} catch (Exception e) {
			HeyzapExtension.log(e);
		}
		return null;
	}
}
