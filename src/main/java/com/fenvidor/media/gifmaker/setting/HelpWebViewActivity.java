/*
 * Shows a help page in a full-screen WebView. The URL and title come from the launching Intent
 * extras EXTRA_URL and EXTRA_TITLE. The back key walks the page history before leaving, and the up
 * button acts as back.
 */
package com.fenvidor.media.gifmaker.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvidor.media.gifmaker.util.AppLogger;

public class HelpWebViewActivity extends Activity {

	private WebView webView;
	private Context context;
	String loadingUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setupWebView();

		AppLogger.info("HelpWebViewActivity", " test   "+ getIntent().getStringExtra("EXTRA_TITLE"));
		// Both extras may be absent; an empty title keeps the activity's default title.
		loadPage(getIntent().getStringExtra("EXTRA_URL"),getIntent().getStringExtra("EXTRA_TITLE"));
	}
	/**
	 * WebView 配置
	 */
	private void setupWebView() {
		// The WebView is built in code with JavaScript and DOM storage on, zoom off, and images
		// loaded automatically.
		webView = new WebView(context);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		webView.setBackgroundColor(0xFFFFFFFF);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportMultipleWindows(false);

		webSettings.setSupportZoom(false);
		webSettings.setBlockNetworkImage(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowContentAccess(true);

		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
	}

	private void loadPage(String strUrl, String strTitle) {

		webView.loadUrl(strUrl);
		// The WebView becomes the whole content view only after the load has begun.
		setContentView(webView);


		if (!TextUtils.isEmpty(strTitle))
			setTitle(strTitle);

		getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean blnHandled = false;

		// Back steps through the WebView history first, and only the first page lets the key reach
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			blnHandled = true;
			webView.goBack();
		} else {
			blnHandled = super.onKeyDown(keyCode, event);
		}

		return blnHandled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean blnReturn = false;
		switch (item.getItemId()) {

			// Up is handled as a back press, which closes the activity rather than stepping back
			// through the page history.
			case android.R.id.home:
				blnReturn = true;
				onBackPressed();
				break;
			default:
				blnReturn = super.onOptionsItemSelected(item);
				break;
		}
		return blnReturn;
	}

}
