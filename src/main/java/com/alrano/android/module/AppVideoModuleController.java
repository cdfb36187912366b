/*
 * Handles video ads in two phases. The static loadVideoFile downloads the video into the cache
 * folder, records its path on the ad, saves the ad through AppModuleCache and reports a status on
 * the main thread. An instance then plays that file: loadingModule starts AppModuleActivity, and
 * displayModuleInCurrentActivity builds an AppVideoView whose close control stays hidden for the
 * view's skip time.
 */
package com.alrano.android.module;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.alrano.android.advert.AppVideoView;
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.listener.AppModuleLoaderListener;
import com.alrano.android.util.AppMediaDownloader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a video ad into the cache and plays it.
 */
public class AppVideoModuleController extends AppModuleControllerBase {
  /**
   * Placements with a download in flight. The set is synchronized because it is filled on the
   * caller's thread and emptied in the download callback.
   */
  private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
  private static final Handler handler = new Handler(Looper.getMainLooper());
  private AppVideoView videoView;

  public AppVideoModuleController(Context context, AppModuleLoaderListener loaderListener) {
    this.loaderListener = loaderListener;
  }

  public static boolean isPlacementDownloading(String placement) {
    return downloading.contains(placement);
  }

  /**
   * Downloads the ad's video, stores the ad in AppModuleCache and reports on the main thread.
   */
  public static void loadVideoFile(final AppAd ad, final String placement,
      final AppModuleLoaderListener loaderListener, boolean moduleToCache) {
    // Marked before the download starts and cleared in onCompleted, on success and failure alike.
    downloading.add(placement);
    AppModuleCache.dir.mkdirs();
    // The video goes to placement_timestamp in the folder root while the ad goes to
    // placement/timestamp, so for placement level and timestamp 5 the files are level_5 and
    // level/5.
    AppMediaDownloader.getInstance().downloadFileInBackground(ad.getVideo(), AppModuleCache.dir.getPath(),
        placement + "_" + ad.getTimeStamp(), new AppMediaDownloader.AppMediaDownloaderListener() {
          @Override
          public void onCompleted(String filename) {
            // A null filename means the download failed; nothing is cached then, and the status is
            // data error.
            if (filename != null) {
              ad.setVideoFile(filename);
              AppModuleCache.saveAd(AppModuleCache.getAdFileName(placement, ad.getTimeStamp()), ad);
            }
            downloading.remove(placement);
            final String status = filename != null ? "ad download ok" : "data error";
            handler.post(new Runnable() {
              @Override
              public void run() {
                loaderListener.onModuleCompleted(status);
              }
            });
          }
        });
  }

  @Override
  public void setListener(AppModuleListener listener) {
    this.listener = listener;
  }

  @Override
  public void loadingModule(Context contextOwner, String placement, AppAd ad) {
    this.ad = ad;
    AppModuleActivity.startActivity(contextOwner, this, ad);
  }

  public void displayModuleInCurrentActivity(Activity activity) {
    videoView = new AppVideoView(activity, ad, new Runnable() {
      @Override
      public void run() {
        closeModule();
      }
    });
    videoView.setVideoPath(ad.getVideoFile());
    final Button close = showInActivity(activity, videoView);
    close.setVisibility(View.GONE);
    // Shows the close control after the skip time: a skip time of 3 gives 3000 ms, and the long
    // literal keeps the product in long.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        close.setVisibility(View.VISIBLE);
      }
    }, videoView.getSkipAllowTime() * 1000L);
  }

  public void updateLayout(int orientation) {
    if (videoView != null) {
      layOut(videoView, orientation);
    }
  }

  @Override
  public void pause() {
    if (videoView != null) {
      videoView.onPause();
    }
  }

  @Override
  public void resume() {
    if (videoView != null) {
      videoView.onResume();
    }
  }

  /**
   * Stops playback, when a view exists, before closing the module.
   */
  @Override
  public void destroyModule() {
    if (videoView != null) {
      videoView.stopPlayback();
    }
    closeModule();
  }
}
