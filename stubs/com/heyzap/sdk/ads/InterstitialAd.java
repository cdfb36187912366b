// Stand-in for the Heyzap ad SDK: only holds whether its ad shows.
package com.heyzap.sdk.ads;

public class InterstitialAd {
	public static boolean showing;

	public static void dismiss() {
		showing = false;
	}
}
