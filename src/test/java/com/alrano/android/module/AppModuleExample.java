/*
 * Walks through the SDK end to end under Robolectric, printing what happens. Three server answers
 * are queued in the order they are fetched: an html ad shown at once, a cacheable video ad whose
 * URL points back at the same server, and the video bytes. The html ad is shown and closed. The
 * video is then cached, shown from the cache, given 3 s for its close control and completed.
 */
package com.alrano.android.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.request.AppRequest;
import com.alrano.android.track.AppTracker;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start: does the app's part, with the ad server's answers served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AppModuleExample {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Waits for the started AppModuleActivity and builds it with that intent. It then prints the ad
   * view, which is child 0, and whether the close control, child 1, is visible.
   */
  private ViewGroup show() throws InterruptedException {
    AppModuleLoaderTest.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
    AppModuleActivity activity = Robolectric.buildActivity(AppModuleActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();
    ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    View ad = root.getChildAt(0);
    System.out.println("activity shows " + ad.getClass().getSimpleName() + " " + ad.getLayoutParams().width + "x"
        + ad.getLayoutParams().height + (ad instanceof WebView ? ": " + shadowOf((WebView) ad).getLastLoadDataWithBaseURL().data
        : ": " + shadowOf((VideoView) ad).getVideoPath()) + ", close control "
        + (root.getChildAt(1).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    return root;
  }

  @Test
  public void run() throws Exception {
    MockWebServer server = new MockWebServer();
    server.enqueue(new MockResponse().setBody("{\"\": [{\"cache\": 0, \"html\": \"<h1>Sale!</h1>\"}]}"));
    server.enqueue(new MockResponse().setBody("{\"\": [{\"cache\": 1, \"allowSkip\": 3, \"video\": \""
        + server.url("/trailer.mp4") + "\"}]}"));
    server.enqueue(new MockResponse().setBody("mp4 data"));
    AppTracker.setApiKey("example-key");
    AppRequest.setServerUrl(server.url("/ads").toString());
    // An array so that the anonymous listener can flip it.
    final boolean[] cached = {false};
    AppModuleLoader loader = new AppModuleLoader();
    loader.setListener(new AppModuleListener() {
      @Override
      public void onModuleFailed(String placement, String error, boolean moduleToCache) {
        System.out.println("onModuleFailed " + placement + ": " + error);
      }

      @Override
      public void onModuleCached(String placement) {
        System.out.println("onModuleCached " + placement);
        cached[0] = true;
      }
    });

    loader.loadingModule(app, "main_menu");
    // Clicking child 1, the close control, dismisses the ad.
    show().getChildAt(1).performClick();
    System.out.println("closed; module visible: " + AppModuleLoader.isModuleVisible());

    loader.loadingModuleToCache(app, "level_end");
    // Waits until both the ad request and the video download finish and onModuleCached fires.
    AppModuleLoaderTest.idleUntil(() -> cached[0]);
    loader.loadingModule(app, "level_end");
    ViewGroup root = show();
    // Three seconds matches allowSkip 3, so the delayed post that shows the close control runs.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    System.out.println("after 3 s the close control is " + (root.getChildAt(1).getVisibility() == View.VISIBLE
        ? "shown" : "hidden"));
    // Robolectric does not play media, so the completion callback is invoked by hand to end the
    // video.
    shadowOf((VideoView) root.getChildAt(0)).getOnCompletionListener().onCompletion(null);
    System.out.println("video completed; module visible: " + AppModuleLoader.isModuleVisible()
        + "; server asked " + server.getRequestCount() + " times");
    server.shutdown();
  }
}
