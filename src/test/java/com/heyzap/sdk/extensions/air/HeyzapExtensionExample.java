/*
 * Drives the extension the way the AIR runtime would: it initializes the extension and creates a
 * context. For each of three function names it marks all three stub ads as showing, calls that
 * function through the context's name-to-function map and prints which ads remain shown. The
 * context is disposed before the extension.
 */
package com.heyzap.sdk.extensions.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;

import org.junit.Test;

/** The start: does the AIR runtime's part, calling each of the extension's functions by name. */
public class HeyzapExtensionExample {
	@Test
	public void run() {
		FREExtension extension = new HeyzapExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		for (String name : new String[] {"hideInterstitialAd", "hideVideoAd", "hideIncentivizedAd"}) {
			// The flags are static and shared, so all three are set again each round. Each printed
			// line then shows only the effect of the function just called.
			InterstitialAd.showing = VideoAd.showing = IncentivizedAd.showing = true;
			// The function gets no arguments (null), and its returned object is ignored.
			context.getFunctions().get(name).call(context, null);
			System.out.println(name + ": interstitial " + (InterstitialAd.showing ? "shown" : "hidden")
					+ ", video " + (VideoAd.showing ? "shown" : "hidden")
					+ ", incentivized " + (IncentivizedAd.showing ? "shown" : "hidden"));
		}
		context.dispose();
		extension.dispose();
	}
}
