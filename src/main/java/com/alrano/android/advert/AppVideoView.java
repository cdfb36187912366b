/*
 * Plays an ad's video and lays a yellow counter of elapsed whole seconds over it. A repeating
 * handler task refreshes the counter while progress is enabled. start() schedules that task, and
 * onPause() saves the position, cancels the task and stops playback. onResume() seeks back to the
 * saved position and starts again. On completion the counter is turned off before the caller's
 * callback runs.
 */
package com.alrano.android.advert;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrano.android.module.AppAd;
import com.alrano.android.module.AppModuleControllerBase;
import com.alrano.android.util.AppLog;

public class AppVideoView extends VideoView {

  protected AppAd ad;
  protected Handler handler;
  boolean progressEnabled;
  static final int DEFAULT_TIMEOUT=400;
  TextView progressView;
  Context context;
  boolean skipPending;
  /**
   * Playback position in milliseconds. onPause saves it and onResume seeks to it, and it starts at
   * 0, so a resume before any pause plays from the beginning.
   */
  int lastPausedPosition;
   public int getSkipAllowTime() {
    return skipAllowTime;
  }
  /**
   * Copied from the ad once, at construction, and only read back through getSkipAllowTime in this
   * class.
   */
  int skipAllowTime;

protected MediaPlayer mediaPlayer;

  /**
   * While progress is enabled, shows the position every DEFAULT_TIMEOUT ms.
   */
  private final Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      // Checking the flag before reposting lets stopProgress end the loop at the next tick without
      // removing the callback. Integer division truncates, so a position of 12,500 ms shows 12.
      if (progressEnabled) {
        showProgressValue(getCurrentPosition() / 1000);
        handler.postDelayed(this, DEFAULT_TIMEOUT);
      }
    }
  };

public AppVideoView(Context context, AppAd ad, Runnable onAdvertisementCompleted) {
    super(context);
     this.context = context;
    this.ad = ad;
    this.progressEnabled = true;
    this.skipPending = false;
    this.handler  = new Handler();

    this.lastPausedPosition = 0;
    this.skipAllowTime = ad.getAllowSkip();
    // The counter is stopped and hidden before the caller's completion callback runs.
    setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        stopProgress();
        onAdvertisementCompleted.run();
      }
    });

}
void setProgressHidden(boolean hidden) {
  if (progressView!=null) {
    if (hidden) {
        // The text is cleared as well as the view hidden, so the old value is not briefly shown
        // when startProgress makes it visible again.
        progressView.setText(null);
        progressView.setVisibility(View.GONE);
    } else {
        progressView.setVisibility(View.VISIBLE);
    }
  }
}

public void startProgress() {
  AppLog.d("AlraNo", AppModuleControllerBase.decode(""));
    progressEnabled = true;
    setProgressHidden(false);
 }


public void onResume() {
    seekTo(lastPausedPosition);
    start();
}

/**
 * The counter view is created on the first call and added to this view's parent. At that point the
 * parent must be a ViewGroup: if it is missing the cast fails with a NullPointerException, and if
 * it is another type it fails with a ClassCastException.
 */
void showProgressValue(int currentPosition) {
  if (progressView==null) {
    ViewGroup.MarginLayoutParams marginLayoutParams =
        new ViewGroup.MarginLayoutParams(200, 200);
    marginLayoutParams.setMargins(20, 20, 20, 20);
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(marginLayoutParams);
   progressView = new TextView(context);
    // The ARGB colours give opaque yellow text on a fully transparent background.
    progressView.setTextColor(0xFFFFFF00);
    progressView.setBackgroundColor(0x00000000);

    ((ViewGroup)getParent()).addView(progressView, layoutParams);
  }
  progressView.setText(Integer.toString(currentPosition)+AppModuleControllerBase.decode(""));
}

public void onPause() {
  // The position is read before stopPlayback, which releases the player.
  lastPausedPosition = getCurrentPosition();
  handler.removeCallbacks(progressUpdater);
  stopPlayback();
}

public void stopProgress() {
    AppLog.d("AlraNo", AppModuleControllerBase.decode(""));
    progressEnabled = false;
    setProgressHidden(true);

 }



public void setMediaPlayer(MediaPlayer mediaPlayer) {
    this.mediaPlayer = mediaPlayer;
}

public MediaPlayer getMediaPlayer() {
    return mediaPlayer;
}

@Override
public void start() {
    super.start();
    AppLog.d("AlraNo", AppModuleControllerBase.decode(""));
    skipPending = false;
    // Removing any pending update before posting keeps a single update loop, so repeated start
    // calls do not stack ticks.
    handler.removeCallbacks(progressUpdater);
    handler.postDelayed(progressUpdater, DEFAULT_TIMEOUT);
}

/**
* @param lastPausedPosition the lastPausedPosition to set
*/
public void setLastPausedPosition(int lastPausedPosition) {
  this.lastPausedPosition = lastPausedPosition;
}

/**
* @return the lastPausedPosition
*/
public int getLastPausedPosition() {
  return lastPausedPosition;
}

@Override
protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Keeps the drawing surface sized to the view's laid-out bounds after each layout pass.
    getHolder().setSizeFromLayout();
}

}
