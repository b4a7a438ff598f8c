/*
 * Shows the user agreement page in a bridge-enabled WebView, with loading, content and error
 * states handled by the base title activity. Each loadPage call installs a new client that
 * switches these states from page events and records failures in pageLoadFailed. When a load is
 * asked to clear the cache, the client clears it and the history after the first page finishes,
 * then stops. Both the title-bar back button and the Back key go back through web history before
 * closing the screen.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;

/**
 * 用户协议
 */
public class YZProvisionActivity extends BaseTitleActivity {
	/**
	 * Set by the client when a load fails and cleared when the next page starts; onPageFinished
	 * reads it to decide whether to call showContent.
	 */
	private boolean pageLoadFailed;
	private BridgeWebView webView;
	/**
	 * The same address is loaded on create, on retry and after a successful result for request
	 * code 6.
	 */
	private String agreementUrl = "http://h5.service.example/agreement/";

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_wv);
		setTitleBarBackground(R.color.title_orange);
		setTitleText("用户协议");
		// loadPage dereferences webView, which setupViews assigns, so that must already have run
		// by this point.
		loadPage(agreementUrl, false);
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back through web history first, and closes with a slide-out only when
				// there is nothing to go back to.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					finish();
				}
			}
		});
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 6 with RESULT_OK reloads the page, and it does so with clearCache set.
		if (6 == (requestCode) && resultCode == RESULT_OK) {
			loadPage(agreementUrl, true);
			Logger.log("YZProvisionActivity", requestCode + "==============" + resultCode);
		}
	}

	@Override protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown runs.
		webView.destroy();
		super.onDestroy();
	}

	@Override protected void setupViews() {
		super.setupViews();
		webView = (BridgeWebView) findViewById(R.id.web_details);
	}

	private void loadPage(String url, boolean clearCache) {
		webView.loadUrl(url);
		// A new client is installed on each load so that its clearCache flag applies only to this
		// load.
		webView.setWebViewClient(new AgreementWebViewClient(webView, clearCache));
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				// Returning false here reports the key as not consumed after navigating back; when
				// there is no history, the activity finishes and the key still goes to the base
				// class.
				return false;
			} else {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class AgreementWebViewClient extends BridgeWebViewClient {
		/**
		 * Starts with the value passed to loadPage and is reset after the first finished page, so
		 * later navigations inside the page keep their cache.
		 */
		private boolean clearCache;

		public AgreementWebViewClient(BridgeWebView webView, boolean clearCache) {
			super(webView);
			this.clearCache = clearCache;
		}

		@Override public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
			super.onPageStarted(webView, s, bitmap);
			showLoading();
			// Reset at each page start so an error from an earlier page does not hide this page's
			// content.
			pageLoadFailed = false;
		}

		@Override public void onPageFinished(WebView webView, String s) {
			super.onPageFinished(webView, s);
			hideLoading();
			if (!pageLoadFailed) {
				showContent();
			}
			// Clearing the history as well means Back closes the activity instead of returning to
			// the page shown before the reload.
			if (clearCache) {
				YZProvisionActivity.this.webView.clearCache(true);
				YZProvisionActivity.this.webView.clearHistory();
				clearCache = false;
			}
			Logger.log("YZProvisionActivity", "onPageFinished-------------------------");
		}

		@Override public void onReceivedError(WebView webView, int i, String s1, String s2) {
			super.onReceivedError(webView, i, s1, s2);
			Logger.log("YZProvisionActivity", "onReceivedError-------------------------");
			hideLoading();
			showLoadError();
			// Set so that an onPageFinished that follows the error skips showContent.
			pageLoadFailed = true;
		}
	}

	private void showLoadError() {
		showError(new ViewClickListener() {
			@Override public void onRetryClick(View view) {
				if (YZApplication.getInstance().isNetworkAvailable(YZProvisionActivity.this)) {
					// Retry reloads with clearCache set, so cached and back-stack entries from the
					// failed attempt are dropped once the page finishes.
					loadPage(agreementUrl, true);
				} else {
					ToastUtils.show(R.string.net_no);
				}
			}
		});
	}
}
