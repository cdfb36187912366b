/*
 * Shared base for module controllers. It holds the ad, the two listeners and the hosting activity,
 * and supplies the layout, display and close steps. showInActivity sizes the view from the ad,
 * centres it with a top-right Close button, and reports to the loader listener that it is
 * displayed. closeModule finishes that activity and reports hidden, then completed. Subclasses
 * supply setListener, loadingModule and destroyModule; pause and resume do nothing unless
 * overridden.
 */
package com.alrano.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alrano.android.listener.AppListener;
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.listener.AppModuleLoaderListener;
import com.alrano.android.request.AppRequest;
import com.alrano.android.track.AppTracker;

import java.util.ArrayList;

public abstract class AppModuleControllerBase {
  /**
   * Module response object.
  */
  protected AppAd ad;
  protected boolean moduleToCacheRequest;
  protected AppModuleListener listener;
  protected AppModuleLoaderListener loaderListener;
  protected Activity activity;

  public AppModuleControllerBase() {
      this.moduleToCacheRequest = false;
  }


  public static void trackClick(Context context, String url, boolean sync) {
    // The sync flag is passed straight through, and the listener argument is null. Returned batch
    // actions are stored only when the list is non-empty.
    AppRequest.requestBatchAction(context, url, null,  AppTracker.getApiKey(), sync, new AppListener() {
      @Override
      public void onServerSync(ArrayList<String> batchActions) {
        if (batchActions!=null && batchActions.size()>0) {
          AppTracker.storeActions(batchActions, 0);
        }
      }
    });
  }

  abstract public void setListener(AppModuleListener listener);


  abstract public void loadingModule(Context contextOwner, String placement, AppAd ad);


  abstract public void destroyModule();

  public void pause() {
  }

  public void resume() {
  }

/**
 * @param cacheRequest the cacheRequest to set
 */
public void setModuleToCacheRequest(boolean cacheRequest) {
    this.moduleToCacheRequest = cacheRequest;
}

/**
 * Height comes before width in this method's arguments, but MarginLayoutParams takes width first.
 * For example, (480, 320, 0, 0) gives a box 320 wide and 480 high with only left and top margins.
 */
public ViewGroup.LayoutParams createLayoutParams(int height, int width,int leftMargin,int topMargin) {
    ViewGroup.MarginLayoutParams marginLayoutParams =
        new ViewGroup.MarginLayoutParams(width, height);
    marginLayoutParams.setMargins(leftMargin, topMargin, 0, 0);
    return marginLayoutParams;
}

/**
 * Lays the view out with the ad's longer side along the screen's longer side in that orientation.
 */
protected void layOut(View view, int orientation) {
    int width = ad.getWidth();
    int height = ad.getHeight();
    // The dimensions are swapped when the orientation and the ad's shape disagree. A 320x480 ad in
    // landscape becomes 480 wide and 320 high; a square ad counts as not wider, so in landscape
    // its values are swapped, which leaves it unchanged.
    if ((orientation == Configuration.ORIENTATION_LANDSCAPE) != (width > height)) {
      width = ad.getHeight();
      height = ad.getWidth();
    }
    view.setLayoutParams(new RelativeLayout.LayoutParams(createLayoutParams(height, width, 0, 0)));
}

/**
 * Shows the view in the activity with a close control, which it returns.
 */
protected Button showInActivity(Activity activity, View view) {
    // The activity is kept so closeModule can finish it. loaderListener must already be set, or
    // the call after setContentView throws.
    this.activity = activity;
    RelativeLayout root = new RelativeLayout(activity);
    root.setGravity(Gravity.CENTER);
    layOut(view, activity.getResources().getConfiguration().orientation);
    root.addView(view);
    Button close = new Button(activity);
    close.setText("Close");
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeModule();
      }
    });
    RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    root.addView(close, closeParams);
    // This replaces whatever content the activity had.
    activity.setContentView(root);
    loaderListener.onModuleDisplayed(true);
    return close;
}

/**
 * Finishes the module's activity and tells the loader, which then takes the next load.
 */
protected void closeModule() {
    // The null check stops a second close from finishing again, but the listener is still notified
    // on every call.
    if (activity != null) {
      activity.finish();
      activity = null;
    }
    loaderListener.onModuleDisplayed(false);
    loaderListener.onModuleCompleted("module closed");
}

/**
 * Walks backward from the last character: XOR with the first constant, then the character before
 * it with the second, alternating. For length 3, indices 2 and 0 use the first constant and index
 * 1 uses the second.
 */
public static String decode(String input) {
    int length = input.length();
    char[] result = new char[length];
    int i = length - 1;
    // walk from the end, alternating the two XOR keys
    while (i >= 0) {
      result[i] = (char) (input.charAt(i) ^ 0x6b);
      int next = i - 1;
      if (next < 0) {
        // The loop stops here when the character just handled was at index 0, which leaves no
        // partner to its left.
        break;
      }
      i = next - 1;
      result[next] = (char) (input.charAt(next) ^ 0x64);
    }
    return new String(result);
}
}
