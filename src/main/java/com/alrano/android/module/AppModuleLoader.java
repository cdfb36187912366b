/*
 * Loads ads for a named placement. It checks connectivity, reuses a cached ad for any placement
 * other than "welcome", and otherwise asks the server for the placement. The JSON reply is parsed
 * into AppAd objects, and then one of them is shown through a controller or all of them are
 * written to the cache. The static ready flag is shared by every instance and blocks a new load
 * while one is in progress; loadModule clears it, and the failure branches and onModuleCompleted
 * set it back. Each controller gets this loader as its AppModuleLoaderListener so it can report
 * back here.
 */
package com.alrano.android.module;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.alrano.android.listener.AppListener;
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.listener.AppModuleLoaderListener;
import com.alrano.android.request.AppRequest;
import com.alrano.android.track.AppTracker;
import com.alrano.android.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppModuleLoader implements AppModuleLoaderListener {
	private Context context;
	/**
	 * Static and overwritten by every loadModule call, so an asynchronous callback sees the mode
	 * of the latest load from any instance, not only its own.
	 */
	private static boolean moduleToCache = false;
	/**
	 * True when no load is in progress; loadModule logs and returns at once while it is false.
	 */
	private static boolean ready = true;

	/**
	 * Name of placement
	 */
	private String placement;
	private AppModuleListener listener;
	private AppModuleControllerBase controller;

	private List<AppAd> ads;

	private final boolean fallback = false;
	/**
	 * Seconds, taken from the response; processAds schedules a timeout only when this is non-zero.
	 */
	private int timeout = 0;

	private static boolean moduleVisible = false;

	private static final String welcomePlacement = "welcome";
	/**
	 * One handler shared by all loaders, bound to the Looper of the thread that first initialises
	 * this class; its only scheduled work is the caching timeout.
	 */
	private static Handler handler = new Handler();
	
	public static void onFailed(AppModuleListener listener, String placement,
			String error, boolean moduleToCache) {
		if(listener != null){
			listener.onModuleFailed(placement, error, moduleToCache);
		}
	}

	public void resume() {
		if(controller != null){
			controller.resume();
		}
	}

	public void pause() {
		if(controller != null){
			controller.pause();
		}
	}

	public void setListener(AppModuleListener listener) {
		this.listener = listener;
	}

	public void destroyModule() {
		if(controller != null){
			controller.destroyModule();
		}
	}

	public void loadingModuleToCache(final Context context,
			final String placement) {
		loadModule(context, placement, true);
	}

	private void loadModule(Context context, String placement, boolean moduleToCache){
		this.context = context;
		this.placement = placement;
		// A second load started before the first reaches a terminal status is dropped, and the
		// listener is not told.
		if (!ready) {
			AppLog.e("AlraNo",
					AppModuleControllerBase.decode(""));
			return;
		}
		ready = false;
		AppModuleLoader.moduleToCache = moduleToCache;
		// Cancels any "connection timeout" still pending from an earlier caching load, so it
		// cannot fail this new one.
		handler.removeCallbacksAndMessages(null);
		AppModuleCache.init(context);

		if (!AppTracker.isInternetAvailable(context)) {
			// ready is restored before the listener is called, so the listener may start another
			// load from onModuleFailed.
			ready = true;
			onFailed(listener, placement, "network error", moduleToCache);
			return;
		}
		if (!placement.equalsIgnoreCase(welcomePlacement)) {
			AppAd adFromCache = AppModuleCache
					.getAvailableAdFromCache(placement);
			if (adFromCache != null) {
				// On this cached path ready stays false; this method never resets it, so it is
				// released only through onModuleCompleted.
				loadAdModule(adFromCache);
				return;
			}
		}
		AppRequest.requestModule(context, AppRequest.TYPE.l, null, AppTracker.getApiKey(), placement, moduleToCache,
				new AppListener() {
					/**
					 * Getting response from the server
					 */
					@Override
					public void onServerSync(ArrayList<String> response) {
						if (response != null) {
							// Only the first string of the response is parsed.
							String fileData = getContentFromResponse(response);
							if (fileData.length() > 0) {
								try {
									JSONObject json = new JSONObject(fileData);
									ads = parseResponse(json);

									// null means the ads array was missing or malformed, while an
									// empty list means every entry was rejected or the HTML config
									// gave no ad.
									if(ads == null){
										onModuleCompleted("data error");
									}
									else {
										if(ads.size() == 0){
											onModuleCompleted("no fill");
										}
										else {
											processAds();
										}
									}
								} catch (Exception e) {
									AppLog.e("AlraNo",
											AppModuleControllerBase.decode(""));
									ready = true;
									onFailed(listener, placement, "data error", AppModuleLoader.moduleToCache);
								}
							} else {
								AppLog.e("AlraNo",
										AppModuleControllerBase.decode(""));
								ready = true;
								onFailed(listener, placement, "no fill", AppModuleLoader.moduleToCache);
							}
						} else {
							AppLog.e("AlraNo",
									AppModuleControllerBase.decode(""));
							ready = true;
							onFailed(listener, placement, "network error", AppModuleLoader.moduleToCache);
						}
					}
				});
	}

	public void loadingModule(Context context, String placement) {
		loadModule(context, placement, false);
	}
	
	public AppModuleLoader() {

	}

	@Override
	public void onModuleDisplayed(boolean displayed) {
		moduleVisible = displayed;
	}

	public static boolean isModuleVisible(){
		return moduleVisible;
	}

	/**
	 * Parses the server response into a list of ads, storing the session
	 * value first when the response carries one.
	 */
	private List<AppAd> parseResponse(JSONObject json) {
		List<AppAd> ads;

		// A reply with this key is handled as a list of ads, with an optional session value stored
		// first; any other reply is handled as a single HTML ad.
		if (json.has(AppModuleControllerBase.decode(""))) {
			if (json.has(AppModuleControllerBase.decode(""))) {
				try {
					final String session = json.getJSONObject(AppModuleControllerBase.decode("")).getString(AppModuleControllerBase.decode(""));
					if(session != null){
						AppTracker.setSessionStore(session);
					}
				} catch (Exception e) {
					// A session that fails to parse is only logged, and ad parsing still goes
					// ahead.
					AppLog.e("AlraNo", AppModuleControllerBase.decode(
							"") + e);

				}
			}

			ads = parseAds(json);

		} else {
			ads = parseHtmlAd(json);
		}

		return ads;
	}

	private List<AppAd> parseAds(JSONObject json){
		Rect screenRect = getScreenRect();
		int screenHeight = screenRect.height();
		int screenWidth = screenRect.width();

		String DEFAULT_TRACK = AppModuleControllerBase.decode("");
		String TMPL_TRACK = AppModuleControllerBase.decode("");

		List<AppAd> ads = new ArrayList<AppAd>();
		try {			
			if (json.has(AppModuleControllerBase.decode(""))) {
				try {
					// If the value is not an int, the error is logged and timeout keeps its
					// previous value.
					timeout = json.getInt(AppModuleControllerBase.decode(""));
				} 
				catch (JSONException e) {
					AppLog.e("AlraNo", AppModuleControllerBase.decode("") + e);
				}
			}
			
			// The default is 3*7*24*60*60 = 1,814,400 seconds, which a value in the response
			// replaces.
			long cacheExpire = 3*7*24*60*60L;//3 weeks
			if (json.has(AppModuleControllerBase.decode(""))) {
				try {
					cacheExpire = json.getLong(AppModuleControllerBase.decode(""));
				}catch (JSONException e) {
					AppLog.e("AlraNo", AppModuleControllerBase.decode("") + e);
				}
			}

			// If the array is missing, JSONException jumps to the outer catch, the whole result
			// becomes null and the caller reports "data error".
			JSONArray adsJson = json.getJSONArray(AppModuleControllerBase.decode(""));
			int n = adsJson.length();

			for (int i = 0; i < n; i += 1) {
				JSONObject adJson = adsJson.getJSONObject(i);
				// Entries that createWithJsonData rejects are skipped. A zero size falls back to
				// the screen size, so an ad with width 0 on a 1080-pixel-wide screen gets width
				// 1080.
				AppAd ad = AppAd.createWithJsonData(adJson);
				if(ad != null){
					ad.setCacheExpirye(cacheExpire);
					if(ad.getHeight() == 0){
						ad.setHeight(screenHeight);
					}
					if(ad.getWidth() == 0){
						ad.setWidth(screenWidth);
					}
				}
				if(ad != null){
					ads.add(ad);
				}
			}
		} catch (JSONException e) {
			AppLog.e(
					"AlraNo",
					AppModuleControllerBase.decode(
							""));
			ads = null;
		}
		
		return ads;
	}
	
	private List<AppAd> parseHtmlAd(JSONObject json){
		Rect screenRect = getScreenRect();
		int screenHeight = screenRect.height();
		int screenWidth = screenRect.width();
		String html = null;

		JSONObject configJson = null;
		try {
			// Failures to read config or html are only logged, so parsing always goes on to build
			// the ad from whatever was read.
			configJson = json.getJSONObject("config");

		} catch (Exception e1) {
			AppLog.e("AlraNo", AppModuleControllerBase.decode(
					"") + e1);
		}

		try {
			AppLog.d("AlraNo", AppModuleControllerBase.decode("") + json.toString());
			html = (String) json.get("html");
		} catch (Exception e) {
			AppLog.e("AlraNo",
					AppModuleControllerBase.decode(
							""));
		}
		
		List<AppAd> ads = new ArrayList<AppAd>();
		// If no ad can be built from config, the empty list returned here makes the caller report
		// "no fill"; otherwise the single ad may carry a null html.
		AppAd adData = AppAd.createWithJsonData(configJson);
		if(adData != null){
			if(adData.getHeight() == 0){
				adData.setHeight(screenHeight);
			}
			if(adData.getWidth() == 0){
				adData.setWidth(screenWidth);
			}
			adData.setHtml(html);
		}
		if(adData != null){
			ads.add(adData);
		}
		return ads;
	}
	
	/**
	 * @param fallback
	 *            Selects which of the two asset files is read.
	 * @return The contents of the asset file, or null if something went wrong.
	 */

	private String readAssetFile(boolean fallback) {
		// Lines are joined without separators. null is returned when the asset cannot be opened or
		// read.
		StringBuilder sb = new StringBuilder();
		InputStream is = null;
		try {
			if (!fallback)
				is = context.getAssets().open(
						AppModuleControllerBase.decode(""));
			else
				is = context.getAssets().open(
						AppModuleControllerBase.decode(""));
		} catch (IOException e) {
			return null;
		}
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (IOException e) {
			return null;
		}

		return sb.toString();
	}

	/**
	 * 
	 * @param resp
	 *            response from AppRequest.requestModule(..)
	 * @return The first String of the response.
	 */

	public String getContentFromResponse(List<String> resp) {
		// An empty list makes List.get throw IndexOutOfBoundsException.
		return resp.get(0);
	}

	private boolean loadAdModule(AppAd ad){
		if(ad == null){
			AppLog.e("AlraNo", AppModuleControllerBase.decode(""));
			return false;
		}
		// The new controller replaces any earlier one, so resume, pause and destroyModule reach
		// only the latest.
		controller = createController(ad);
		controller.setModuleToCacheRequest(moduleToCache);
		if(listener != null){
			controller.setListener(listener);
		}
		controller.loadingModule(context, placement, ad);
		return true;
	}
	
	private void processAds(){
		// When this placement's video is already downloading, cacheAd does not start another
		// download of it.
		boolean preloadingVideo = AppVideoModuleController.isPlacementDownloading(placement);
		boolean loaded = false;
		// Caching mode stores every ad with cache flag 1. Any non-video ad completes the load at
		// once; if all ads are video, the load waits for video callbacks or for the timeout.
		if(moduleToCache){
			for (AppAd ad : ads) {
				if(!ad.isVideo()){
					loaded = true;
				}
				ad.setCache(1);
				cacheAd(ad, preloadingVideo);
			}
			 
			if(loaded){
				onModuleCompleted("ad download ok");
			}
			else if(timeout != 0) {
				// A timeout of 30 schedules the failure after 30000 ms, and onModuleCompleted
				// ignores it if ready is already true.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						onModuleCompleted("connection timeout");
					}
				}, timeout*1000);
			}
		}
		else {
			boolean adModuleLoaded = false;
			
			// Display mode first shows the first non-video ad whose cache flag is 0.
			for (AppAd ad : ads) {
				if(ad.getCache() == 0 && !ad.isVideo()){
					loadAdModule(ad);
					loaded = true;
					adModuleLoaded = true;
					break;
				}
			}
			
			// With ads [A flag 0 non-video, B flag 1 video, C flag 2 non-video], A is shown, B is
			// cached and C is cached because loaded is true. Without A, C would be shown by the
			// third branch. Ads with flag 0 that were not shown are skipped, never cached.
			for (AppAd ad : ads) {

				if(ad.getCache() == 0){
					continue;
				}
				else if(ad.getCache() == 1 || loaded){
					cacheAd(ad, preloadingVideo);
				}
				else if(!loaded && !ad.isVideo()) {
					loadAdModule(ad);
					adModuleLoaded = true;
					loaded = true;
				}
				else {
					cacheAd(ad, preloadingVideo);
				}
			}
			// "no fill" is reported only when no ad was handed to a controller, even if other ads
			// were cached.
			if(!adModuleLoaded){
				onModuleCompleted("no fill");
			}
			
		}

	}
	
	/**
	 * Static, so timestamps stay unique across all loaders, not just within one.
	 */
	static long lastTimeStamp = 0;
	private void cacheAd(AppAd ad, boolean preloadingVideo) {
		long timestamp;
		if(ad.getTimeStamp() == 0){
			timestamp = System.currentTimeMillis();
		} else {
			timestamp = ad.getTimeStamp();
		}
		// keep timestamps unique, they are used in the cache file name
		if(lastTimeStamp == timestamp){
			timestamp = timestamp + 1;
		}
		lastTimeStamp = timestamp;
		ad.setTimeStamp(timestamp);
		if(ad.isVideo()){
			if(!preloadingVideo){
				AppVideoModuleController.loadVideoFile(ad, placement, this, moduleToCache);
			}
		}
		else {
			AppModuleCache.saveAd(AppModuleCache.getAdFileName(placement, ad.getTimeStamp()), ad);
		}
	}
	
	private AppModuleControllerBase createController(AppAd ad){
		if(ad.isVideo()){
			return new AppVideoModuleController(context, this);
		}
		else {
			return new AppModuleController(context, this);
		}
	}


	@Override
	public void onModuleCompleted(String status) {
		// Errors are reported only while a load is pending, and only in caching mode or when
		// parsing gave no list. This stops a late timeout from failing twice.
		if(status.equals("data error") || status.equals("connection timeout")){
			if((moduleToCache || ads == null) && !ready){
				ready = true;
				AppLog.e("AlraNo", status);
				onFailed(listener, placement, status, moduleToCache);
			}
		}
		else if(status.equals("ad download ok")){
			if(moduleToCache && !ready){
				AppLog.e("AlraNo", AppModuleControllerBase.decode(""));
				ready = true;
				if(listener != null){
					listener.onModuleCached(placement);	
				}
			}
		}
		else if(status.equals("no fill")){
			AppLog.e("AlraNo", AppModuleControllerBase.decode(""));
			ready = true;
			onFailed(listener, placement, "no fill", moduleToCache);
		}
		else {
			// Any other status, such as one from a controller, only frees the loader for the next
			// load.
			ready = true;
		}
	}
	

	private Rect getScreenRect() {
		// Full display size in pixels, used as the default ad size.
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		return new Rect(0, 0, screenWidth, screenHeight);
	}
	
	
}
