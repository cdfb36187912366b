/*
 * Robolectric tests of the ad flow against a local MockWebServer. Each test queues answers, drives
 * AppModuleLoader, and then checks the AppModuleActivity it started, the requests the server saw
 * and the listener events. setUp points AppRequest at the server and sets the key key-1. The
 * helpers below wait for background work, show the started activity and close it through its
 * second child.
 */
package com.alrano.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrano.android.advert.AppVideoView;
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.request.AppRequest;
import com.alrano.android.track.AppTracker;
import com.alrano.android.util.AppMediaDownloader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppModuleLoaderTest {
  /**
   * Started in setUp and shut down in tearDown, so every test gets a fresh queue of answers.
   */
  private final MockWebServer server = new MockWebServer();
  /**
   * Listener callbacks as text, such as "e: network error (cache)" when a cache load fails.
   */
  private final List<String> events = new ArrayList<String>();
  private final AppModuleLoader loader = new AppModuleLoader();
  private Application app;
  /**
   * The last activity shown, kept so that tests can change its configuration or check that it is
   * finishing.
   */
  private ActivityController<AppModuleActivity> shown;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    server.start();
    AppTracker.setApiKey("key-1");
    AppRequest.setServerUrl(server.url("/ads").toString());
    loader.setListener(new AppModuleListener() {
      @Override
      public void onModuleFailed(String placement, String error, boolean moduleToCache) {
        events.add(placement + ": " + error + (moduleToCache ? " (cache)" : ""));
      }

      @Override
      public void onModuleCached(String placement) {
        events.add(placement + ": cached");
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  /**
   * Polls up to 250 times with 20 ms sleeps, about 5 s in all. Each round drains the main looper
   * so that results posted from background threads get delivered. The final assert fails the test
   * if the condition never held.
   */
  public static void idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  /**
   * setup moves the activity through create, start and resume so that its views exist. The
   * returned root holds the ad view at 0 and the close control at 1.
   */
  private ViewGroup showStartedModule() throws InterruptedException {
    idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(AppModuleActivity.class.getName(), started.getComponent().getClassName());
    shown = Robolectric.buildActivity(AppModuleActivity.class, started).setup();
    return (ViewGroup) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0);
  }

  /**
   * Queues a 300 by 200 html ad with cache 0, loads it, and checks that the ad request carried
   * both the placement and the key from AppTracker.
   */
  private ViewGroup loadHtmlAd(String placement, String html) throws Exception {
    server.enqueue(new MockResponse().setBody("{\"\": [{\"cache\": 0, \"width\": 300, \"height\": 200, \"html\": \""
        + html + "\"}]}"));
    loader.loadingModule(app, placement);
    ViewGroup root = showStartedModule();
    RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals(placement, request.getRequestUrl().queryParameter("placement"));
    assertEquals("key-1", request.getRequestUrl().queryParameter("key"));
    return root;
  }

  private void close(ViewGroup root) {
    root.getChildAt(1).performClick();
    assertFalse(AppModuleLoader.isModuleVisible());
  }

  @Test
  public void htmlAdIsShownUntilClosedThenTheNextLoadIsTaken() throws Exception {
    ViewGroup root = loadHtmlAd("menu", "<b>now</b>");
    WebView web = (WebView) root.getChildAt(0);
    assertEquals("<b>now</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    assertTrue(AppModuleLoader.isModuleVisible());

    close(root);
    // A second answer shape, with the html and a config object at the top level instead of an ad
    // array, is also accepted.
    server.enqueue(new MockResponse().setBody("{\"config\": {\"width\": 10}, \"html\": \"<i>single</i>\"}"));
    loader.loadingModule(app, "menu");
    root = showStartedModule();
    assertEquals("<i>single</i>", shadowOf((WebView) root.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    // Two requests: the closed html ad was not cached, so the second load asked the server again.
    assertEquals(2, server.getRequestCount());
    close(root);
  }

  @Test
  public void failedLoadsAreReported() throws Exception {
    // Each load is awaited before the next answer is queued, so the events line up one to one with
    // placements a to f.
    server.enqueue(new MockResponse().setBody(""));
    loader.loadingModule(app, "a");
    idleUntil(() -> events.size() == 1);
    server.enqueue(new MockResponse().setBody("not json"));
    loader.loadingModule(app, "b");
    idleUntil(() -> events.size() == 2);
    server.enqueue(new MockResponse().setBody("{\"\": []}"));
    loader.loadingModule(app, "c");
    idleUntil(() -> events.size() == 3);
    server.enqueue(new MockResponse().setBody("{\"\": 1}"));
    loader.loadingModule(app, "d");
    idleUntil(() -> events.size() == 4);
    server.enqueue(new MockResponse().setResponseCode(500));
    loader.loadingModuleToCache(app, "e");
    idleUntil(() -> events.size() == 5);
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(null);
    // With no active network the failure is reported at once, before any request is made, which is
    // why no wait follows and the count stays at 5.
    loader.loadingModule(app, "f");
    // An empty body and an empty ad array both mean no fill. Text that is not JSON, or a number
    // where the ad list belongs, means data error. A 500 or a missing network means network error.
    assertEquals(List.of("a: no fill", "b: data error", "c: no fill", "d: data error", "e: network error (cache)",
        "f: network error"), events);
    assertEquals(5, server.getRequestCount());
  }

  @Test
  public void videoAdIsCachedThenPlayedFromTheCache() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"\": [{\"cache\": 1, \"allowSkip\": 2, \"video\": \""
        + server.url("/clip.mp4") + "\"}]}"));
    server.enqueue(new MockResponse().setBody("video-bytes"));
    // Caching fetches both the ad and the video, and the cached event fires after the download is
    // stored.
    loader.loadingModuleToCache(app, "level");
    idleUntil(() -> events.contains("level: cached"));

    loader.loadingModule(app, "level");
    ViewGroup root = showStartedModule();
    // The count is still 2 after loadingModule, so the ad came from the cache and the video was
    // not fetched again.
    assertEquals(2, server.getRequestCount());
    AppVideoView video = (AppVideoView) root.getChildAt(0);
    assertEquals("video-bytes", Files.readString(new File(shadowOf(video).getVideoPath()).toPath()));
    View close = root.getChildAt(1);
    assertEquals(View.GONE, close.getVisibility());
    // allowSkip 2 keeps the close control gone until the main looper has idled for 2 s.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertEquals(View.VISIBLE, close.getVisibility());
    assertEquals("0", ((TextView) root.getChildAt(2)).getText().toString());

    shadowOf(video).getOnCompletionListener().onCompletion(null);
    assertTrue(shown.get().isFinishing());
    assertFalse(AppModuleLoader.isModuleVisible());
    // Taking the ad from the cache deleted its file, so nothing is left for the placement.
    assertNull(AppModuleCache.getAvailableAdFromCache("level"));
  }

  @Test
  public void tappedLinkIsTrackedAndOpened() throws Exception {
    ViewGroup root = loadHtmlAd("shop", "<a href='x'>buy</a>");
    WebView web = (WebView) root.getChildAt(0);
    server.enqueue(new MockResponse().setBody("install\nopen"));
    String link = server.url("/click?ad=7").toString();
    // The tap returns true, opens the link in a VIEW activity, and sends a tracking request to the
    // link itself with the key appended.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
    // The ad request was already taken in loadHtmlAd, so this is the tracking request.
    RecordedRequest click = server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals("7", click.getRequestUrl().queryParameter("ad"));
    assertEquals("key-1", click.getRequestUrl().queryParameter("key"));
    // The two lines of the tracking answer end up as two stored actions.
    idleUntil(() -> AppTracker.getActions().size() == 2);
    assertEquals(List.of("install", "open"), AppTracker.getActions());
    close(root);
  }

  @Test
  public void turnedDeviceLaysTheAdOutAgain() throws Exception {
    ViewGroup root = loadHtmlAd("turn", "<p>ad</p>");
    View web = root.getChildAt(0);
    // In portrait the 300 by 200 ad is laid out 200 wide and 300 tall, and landscape swaps it
    // back.
    assertEquals(200, web.getLayoutParams().width);
    assertEquals(300, web.getLayoutParams().height);
    Configuration landscape = new Configuration(shown.get().getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    shown.configurationChange(landscape);
    assertEquals(300, web.getLayoutParams().width);
    assertEquals(200, web.getLayoutParams().height);
    close(root);
    ViewGroup.MarginLayoutParams placed =
        (ViewGroup.MarginLayoutParams) new AppModuleController(app, loader).createLayoutParams(200, 300, 5, 7);
    assertEquals(5, placed.leftMargin);
    assertEquals(7, placed.topMargin);
  }

  @Test
  public void mediaIsDownloadedAndImagesScaledDown() throws Exception {
    server.enqueue(new MockResponse().setBody("image"));
    server.enqueue(new MockResponse().setResponseCode(404));
    LinkedBlockingQueue<String> paths = new LinkedBlockingQueue<String>();
    AppMediaDownloader downloader = AppMediaDownloader.getInstance();
    String dir = app.getCacheDir().getPath();
    downloader.downloadFileInBackground(server.url("/a.png").toString(), dir, "a.png", path -> paths.add(path));
    // String.valueOf turns a null path into the text null, because a LinkedBlockingQueue rejects
    // null elements.
    downloader.downloadFileInBackground(server.url("/gone").toString(), dir, "gone", path -> paths.add(String.valueOf(path)));
    assertEquals("image", Files.readString(new File(paths.poll(5, TimeUnit.SECONDS)).toPath()));
    assertEquals("null", paths.poll(5, TimeUnit.SECONDS));
    // A 404 yields a null path and leaves no file behind.
    assertFalse(new File(dir, "gone").exists());

    File image = new File(dir, "big.png");
    ImageIO.write(new BufferedImage(300, 160, BufferedImage.TYPE_INT_RGB), "png", image);
    // A 300 by 160 image comes back at 150 by 80, half of each side.
    Bitmap scaled = downloader.decodeImageFile(image);
    assertEquals(150, scaled.getWidth());
    assertEquals(80, scaled.getHeight());

    // Counts this process's open file descriptors through /proc, which works only on Linux. Ten
    // more download and decode rounds must add fewer than ten, so the rounds cannot each leave one
    // open.
    int open = new File("/proc/self/fd").list().length;
    for (int i = 0; i < 10; i++) {
      server.enqueue(new MockResponse().setBody("image"));
      downloader.downloadFileInBackground(server.url("/a.png").toString(), dir, "a.png", path -> paths.add(path));
      paths.poll(5, TimeUnit.SECONDS);
      downloader.decodeImageFile(image);
    }
    assertTrue(new File("/proc/self/fd").list().length < open + 10);
  }
}
