/*
 * Shows the registration agreement by loading a bundled HTML asset into a WebView with zoom
 * enabled. setupViews configures and loads it, and onDestroy destroys the same WebView before the
 * base teardown.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;

/**
 * 类描述：注册协议页
 */
public class AgreementActivity extends BaseTitleActivity {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		setTitleRes(R.string.str_register_doc);
		setTitleBarBackground(R.color.zise);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		WebView webView = (WebView) findViewById(R.id.aa_wv);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		// Smaller text is only applied below API 14; newer devices keep the default size.
		if (Build.VERSION.SDK_INT < 14) {
			settings.setTextSize(WebSettings.TextSize.SMALLER);
		}
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
		webView.setVisibility(View.VISIBLE);
		// The page is read from the app's assets folder, so showing it needs no network.
		webView.loadUrl("file:///android_asset/yizi_register_protocol.html");
	}

	@Override
	protected void onDestroy() {
		((WebView) findViewById(R.id.aa_wv)).destroy();
		super.onDestroy();
	}
}
