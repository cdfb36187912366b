/*
 * Persists ads as serialized files under the app's files folder, with one subfolder per placement
 * and one file per ad named by its timestamp. init sets the shared dir that every method here
 * writes into, and the video downloads use it too. getAvailableAdFromCache consumes the files
 * oldest first.
 */
package com.alrano.android.module;

import android.content.Context;

import com.alrano.android.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stores ads as files, one folder a placement, each named by its timestamp.
 */
public class AppModuleCache {
  static File dir;

  public static void init(Context context) {
    dir = new File(context.getFilesDir(), "alrano");
  }

  public static String getAdFileName(String placement, long timestamp) {
    return placement + File.separator + timestamp;
  }

  public static void saveAd(String fileName, AppAd ad) {
    File file = new File(dir, fileName);
    // Creates the placement folder on first save; write errors are only logged, so the caller
    // cannot tell whether the ad was stored.
    file.getParentFile().mkdirs();
    try {
      ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file));
      output.writeObject(ad);
      output.close();
    } catch (Exception e) {
      AppLog.e("AlraNo", e.toString());
    }
  }

  /**
   * Hands out and removes the oldest unexpired ad of the placement, removing the expired ones
   * before it.
   */
  public static AppAd getAvailableAdFromCache(String placement) {
    File[] files = new File(dir, placement).listFiles();
    if (files == null) {
      return null;
    }
    // Names are compared as numbers, so 999 sorts before 1000, an order that a string sort would
    // reverse.
    Arrays.sort(files, new Comparator<File>() {
      @Override
      public int compare(File a, File b) {
        return Long.compare(Long.parseLong(a.getName()), Long.parseLong(b.getName()));
      }
    });
    for (File file : files) {
      AppAd ad = null;
      try {
        ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));
        ad = (AppAd) input.readObject();
        input.close();
      } catch (Exception e) {
        AppLog.e("AlraNo", e.toString());
      }
      // Every file read is deleted, whether it was expired, unreadable or returned, so each cached
      // ad is handed out at most once.
      file.delete();
      if (ad != null && ad.getTimeStamp() + ad.getCacheExpirye() * 1000 > System.currentTimeMillis()) {
        return ad;
      }
    }
    return null;
  }
}
