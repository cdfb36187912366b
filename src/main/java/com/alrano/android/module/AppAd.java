/*
 * Holds one ad read from a server JSON object: its size, orientation, skip delay, cache flag and
 * either html or a video URL. createWithJsonData fills only those keys. The local video path and
 * the cache lifetime arrive later through setters, and the whole object is what gets written to a
 * cache file.
 */
package com.alrano.android.module;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One ad of the server's answer; Serializable so AppModuleCache can store it.
 */
public class AppAd implements Serializable {
  /**
   * Kept fixed so that ads already written to cache files still deserialize after the class is
   * rebuilt, as long as the fields stay compatible.
   */
  private static final long serialVersionUID = 1L;

  private int width;
  private int height;
  /** 0 sensor, 1 landscape, 2 portrait */
  private int orientation;
  /** seconds before a video can be closed */
  private int allowSkip;
  /** 0 show now, 1 store */
  private int cache;
  private String html;
  private String video;
  private String videoFile;
  /**
   * Milliseconds: AppModuleCache keeps an ad while timeStamp + cacheExpirye * 1000 is later than
   * now, so a timeStamp of 1000 with an expiry of 60 holds until 61000.
   */
  private long timeStamp;
  /** seconds */
  private long cacheExpirye;

  /**
   * Every key is optional: a missing number becomes 0 and a missing html or video stays null, so
   * {"cache": 0, "html": "<h1>Sale!</h1>"} yields a 0 by 0 html ad whose isVideo is false.
   */
  public static AppAd createWithJsonData(JSONObject json) {
    if (json == null) {
      return null;
    }
    AppAd ad = new AppAd();
    ad.width = json.optInt("width");
    ad.height = json.optInt("height");
    ad.orientation = json.optInt("orientation");
    ad.allowSkip = json.optInt("allowSkip");
    ad.cache = json.optInt("cache");
    ad.html = json.optString("html", null);
    ad.video = json.optString("video", null);
    ad.timeStamp = json.optLong("timeStamp");
    return ad;
  }

  /**
   * An empty video string counts as no video.
   */
  public boolean isVideo() {
    return video != null && video.length() > 0;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getOrientation() {
    return orientation;
  }

  public int getAllowSkip() {
    return allowSkip;
  }

  public int getCache() {
    return cache;
  }

  public void setCache(int cache) {
    this.cache = cache;
  }

  public String getHtml() {
    return html;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  public String getVideo() {
    return video;
  }

  public String getVideoFile() {
    return videoFile;
  }

  public void setVideoFile(String videoFile) {
    this.videoFile = videoFile;
  }

  public long getTimeStamp() {
    return timeStamp;
  }

  public void setTimeStamp(long timeStamp) {
    this.timeStamp = timeStamp;
  }

  public long getCacheExpirye() {
    return cacheExpirye;
  }

  public void setCacheExpirye(long cacheExpirye) {
    this.cacheExpirye = cacheExpirye;
  }
}
