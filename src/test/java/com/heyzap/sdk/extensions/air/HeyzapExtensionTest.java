/*
 * Checks that each of the three hide functions returns null and clears only its own ad's showing
 * flag, leaving the other two flags true.
 */
package com.heyzap.sdk.extensions.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adobe.fre.FREContext;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;

import org.junit.Test;

public class HeyzapExtensionTest {
	@Test
	public void eachFunctionHidesItsOwnAdOnly() {
		FREContext context = new HeyzapExtension().createContext(null);
		String[] names = {"hideInterstitialAd", "hideVideoAd", "hideIncentivizedAd"};
		for (int hidden = 0; hidden < names.length; hidden++) {
			// The static flags are reset before each call so earlier rounds cannot leak into the
			// checks.
			InterstitialAd.showing = VideoAd.showing = IncentivizedAd.showing = true;
			assertNull(context.getFunctions().get(names[hidden]).call(context, null));
			// The index of the name that was called picks the one flag expected false. For
			// example, hidden = 1 expects interstitial true, video false and incentivized true.
			assertEquals(hidden != 0, InterstitialAd.showing);
			assertEquals(hidden != 1, VideoAd.showing);
			assertEquals(hidden != 2, IncentivizedAd.showing);
		}
	}
}
