package com.alrano.android.module;

import android.content.Context;
import android.view.ViewGroup;

import com.alrano.android.listener.AppListener;
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.request.AppRequest;
import com.alrano.android.track.AppTracker;

import java.util.ArrayList;

public abstract class AppModuleControllerBase {
  /**
   * Module response object.
  */
  protected AppAd ad;
  protected boolean moduleToCacheRequest;

  public AppModuleControllerBase() {
      this.moduleToCacheRequest = false;
  }


  public static void trackClick(Context context, String url, boolean sync) {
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


  abstract public void loadingModule(Context contextOwner, String moduleCode, AppAd ad);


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

public ViewGroup.LayoutParams createLayoutParams(int height, int width,int margin,int x) {
    ViewGroup.MarginLayoutParams marginLayoutParams =
        new ViewGroup.MarginLayoutParams(height, width);
    marginLayoutParams.setMargins(margin, x, 0, 0);
    return new ViewGroup.LayoutParams(marginLayoutParams);
}

public static String decode(String input) {
    int length = input.length();
    char[] result = new char[length];
    int i = length - 1;
    // walk from the end, alternating the two XOR keys
    while (i >= 0) {
      result[i] = (char) (input.charAt(i) ^ 0x6b);
      int next = i - 1;
      if (next < 0) {
        break;
      }
      i = next - 1;
      result[next] = (char) (input.charAt(next) ^ 0x64);
    }
    return new String(result);
}
}
