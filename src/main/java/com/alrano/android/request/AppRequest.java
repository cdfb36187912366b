/*
 * Sends GET requests to the ad server and hands the answer to an AppListener. Query values are
 * appended in the order type, placement, session, key, then extras. Asynchronous requests run one
 * at a time on a single background thread, and their result is posted to the main looper.
 * requestModule gets the whole body as one trimmed string, while requestBatchAction gets one
 * element per line; both get null on a non-200 status or an I/O error.
 */
package com.alrano.android.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alrano.android.listener.AppListener;
import com.alrano.android.track.AppTracker;
import com.alrano.android.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppRequest {
  public enum TYPE { l }

  /**
   * Read by requestModule, so setServerUrl must run before it.
   */
  private static String serverUrl;
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * @param url the ad server's address
   */
  public static void setServerUrl(String url) {
    serverUrl = url;
  }

  /**
   * Asks the ad server for a placement; the listener gets the body as the only element, or null.
   */
  public static void requestModule(Context context, TYPE type, Map<String, String> extra, String apiKey,
      String placement, boolean moduleToCache, final AppListener listener) {
    Uri.Builder url = Uri.parse(serverUrl).buildUpon().appendQueryParameter("type", type.name())
        .appendQueryParameter("placement", placement);
    if (AppTracker.getSessionStore() != null) {
      url.appendQueryParameter("session", AppTracker.getSessionStore());
    }
    request(url, extra, apiKey, false, false, listener);
  }

  /**
   * Sends a request to the given url; the listener gets the lines of the answer, or null.
   */
  public static void requestBatchAction(Context context, String url, Map<String, String> extra, String apiKey,
      boolean sync, AppListener listener) {
    request(Uri.parse(url).buildUpon(), extra, apiKey, true, sync, listener);
  }

  private static void request(Uri.Builder url, Map<String, String> extra, String apiKey, final boolean lines,
      boolean sync, final AppListener listener) {
    if (apiKey != null) {
      url.appendQueryParameter("key", apiKey);
    }
    if (extra != null) {
      for (Map.Entry<String, String> entry : extra.entrySet()) {
        url.appendQueryParameter(entry.getKey(), entry.getValue());
      }
    }
    final String address = url.build().toString();
    // In sync mode the calling thread is blocked for the whole request, up to the 5 s connect and
    // 10 s read timeouts, and the listener runs on that thread.
    if (sync) {
      listener.onServerSync(get(address, lines));
      return;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        final ArrayList<String> response = get(address, lines);
        // Posted to the main looper so that the listener can touch views.
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            listener.onServerSync(response);
          }
        });
      }
    });
  }

  /**
   * A body with install and open on two lines gives [install, open] in line mode and the single
   * element "install\nopen" otherwise. An empty body gives an empty list in line mode or one empty
   * string otherwise.
   */
  private static ArrayList<String> get(String address, boolean lines) {
    ArrayList<String> response = new ArrayList<String>();
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(address).openConnection();
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(10000);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
      StringBuilder body = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        if (lines) {
          response.add(line);
        } else {
          body.append(line).append('\n');
        }
      }
      reader.close();
      if (!lines) {
        response.add(body.toString().trim());
      }
      return response;
    } catch (IOException e) {
      AppLog.e("AlraNo", e.toString());
      return null;
    } finally {
      // Runs on every exit, including the early non-200 return.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
