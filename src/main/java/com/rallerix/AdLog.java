/*
 * Writes debug messages to Android's Log under the given tag.
 */
package com.rallerix;

import android.util.Log;

public class AdLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
