/*
 * WebView client for the help screen that tracks the URL being loaded in the activity's loadingUrl
 * field and stops loading when a page finishes under a different URL. Navigation stays inside the
 * WebView, load errors stop loading and show a connection toast, and the remaining callbacks only
 * log.
 */
package com.fenvidor.media.gifmaker.setting;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class HelpWebViewClient extends WebViewClient {
    final HelpWebViewActivity activity;

    HelpWebViewClient(HelpWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        Log.d("HelpWebViewActivity", "shouldOverrideUrlLoading HTTP redirect " + activity.loadingUrl + "->" + url);
        // Returning false lets the WebView load the new URL itself.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only the first start is recorded; later starts keep it until onPageFinished clears it on
        // a mismatch, so a page that finishes under its own URL leaves the field set.
        if (activity.loadingUrl == null)
            activity.loadingUrl = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // a finished URL other than the started one means the page was redirected
        if (!url.equals(activity.loadingUrl)) {
            Log.d("HelpWebViewActivity", "Detected HTTP redirect " + url);
            view.stopLoading();
            activity.loadingUrl = null;
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.d("HelpWebViewActivity", "onLoadResource HTTP redirect " + url);
        super.onLoadResource(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Log.d("HelpWebViewActivity", "shouldInterceptRequest HTTP redirect " + url);
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.stopLoading();
        Toast.makeText(activity.getApplicationContext(), "Please check Internet connection and try again.", Toast.LENGTH_SHORT).show();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
