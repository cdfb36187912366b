/*
 * Shows an html ad in two steps. loadingModule stores the ad and starts AppModuleActivity.
 * displayModuleInCurrentActivity then reads that stored ad and builds the WebView inside the given
 * activity. Tapped links are tracked and opened outside the ad.
 */
package com.alrano.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.listener.AppModuleLoaderListener;

/**
 * Shows an html ad in a WebView.
 */
public class AppModuleController extends AppModuleControllerBase {
  private WebView webView;

  public AppModuleController(Context context, AppModuleLoaderListener loaderListener) {
    this.loaderListener = loaderListener;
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
    webView = new WebView(activity);
    // Returning true keeps the WebView from loading the link itself; instead the link goes to
    // trackClick and to an ACTION_VIEW activity.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        trackClick(view.getContext(), url, false);
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
      }
    });
    webView.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
    showInActivity(activity, webView);
  }

  public static void updateLayout(int orientation) {
    // Acts on whichever controller AppModuleActivity currently holds, and does nothing before that
    // controller's WebView exists.
    AppModuleController shown = AppModuleActivity.moduleController;
    if (shown != null && shown.webView != null) {
      shown.layOut(shown.webView, orientation);
    }
  }

  @Override
  public void destroyModule() {
    closeModule();
  }
}
