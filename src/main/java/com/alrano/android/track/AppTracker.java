/*
 * Holds process-wide state shared across the SDK: the API key, the session text the server handed
 * out, and a list of pending action strings. isInternetAvailable is false when there is no active
 * network.
 */
package com.alrano.android.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class AppTracker {
  private static String apiKey;
  private static String sessionStore;
  private static final ArrayList<String> actions = new ArrayList<String>();

  public static void setApiKey(String key) {
    apiKey = key;
  }

  public static String getApiKey() {
    return apiKey;
  }

  public static boolean isInternetAvailable(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    return network != null && network.isConnected();
  }

  /**
   * Keeps the session the server sent; AppRequest sends it back.
   */
  public static void setSessionStore(String session) {
    sessionStore = session;
  }

  public static String getSessionStore() {
    return sessionStore;
  }

  public static void storeActions(ArrayList<String> batchActions, int index) {
    // index must lie between 0 and the list size, or addAll throws; the batch keeps its order at
    // that position.
    actions.addAll(index, batchActions);
  }

  /**
   * Returns the live list, so callers see the stored actions and can change them.
   */
  public static ArrayList<String> getActions() {
    return actions;
  }
}
