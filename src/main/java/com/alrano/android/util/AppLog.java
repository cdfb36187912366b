/*
 * Forwards debug and error messages to Android's Log under the given tag.
 */
package com.alrano.android.util;

import android.util.Log;

public class AppLog {
  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
