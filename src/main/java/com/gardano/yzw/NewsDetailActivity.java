/*
 * Shows the web page of a News item passed in the intent and lets the user share it. The page
 * loads in a WebView with JavaScript on. The WebViewClient keeps every link inside the same view
 * and shows a progress dialog for each one. It checks connectivity when a page starts and again
 * when it finishes. An offline start posts message 3 to the handler, which reveals the network
 * view and arms it as a reload button. Lifecycle callbacks forward pause and resume to the WebView
 * and destroy it on exit.
 */
package com.gardano.yzw;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.model.News;
import com.gardano.yzw.ryq.DialogBottomGridViewAdapter;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.util.ShareDialogUtil;
import com.gardano.yzw.util.Util;

/**
 * 新闻信息界面
 * 
 */
public class NewsDetailActivity extends BaseTitleActivity {
	private WebView webview;
	private View mainNetwork;
	private String url;
	private News news;
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what){
			// Posted from onPageStarted when there is no network. It dismisses the dialog, shows
			// the retry view, and installs its tap-to-reload listener.
			case 3:
				dismissDialog();
				mainNetwork.setVisibility(View.VISIBLE);
				onclick();//重新加载数据
				break;
				
			// Message 4 only closes the progress dialog.
			case 4:
				dismissDialog();
				break;
			}
		};
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		// The dialog opened here is closed by onPageFinished or by the handler.
		showProgressDialog();
		webview = (WebView) findViewById(R.id.and_webview);
		mainNetwork = findViewById(R.id.and_rl_network);
		
		setTitle("发现详情");
		// When the "news" extra is absent, no URL is loaded.
		news = (News) getIntent().getSerializableExtra("news");
		if (news!=null){
			url = news.getHtml_url();
			loadUrl(url);
		}
		setTitleRightImageClick(R.drawable.ic_share1, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog helper is built on every tap of the share icon. The adapter is
				// given the share item list and the number 2.
				ShareDialogUtil sdu = new ShareDialogUtil(NewsDetailActivity.this);
				sdu.selectShareDialog(new DialogBottomGridViewAdapter<String>(NewsDetailActivity.this, Util.shareItem(), 2));
				sdu.setShareDialogCallback(new ShareDialogUtil.ShareDialogCallback() {
					
					@Override
					public void shareDialogItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The share info is filled from the current news item each time a grid
						// item is clicked.
						ShareInfo info = new ShareInfo();
						info.setContent(news.getIntroduction());
						info.setLink(news.getHtml_url());
						info.setLogo(news.getImage_url());
						info.setTitle(news.getTitle());
						info.setLogo(news.getImage_url());
						// Position 0 shares through WXShare and position 1 through
						// WXTimeLineShare. Any other position does nothing.
						switch (position){
						case 0:
							WXShare wxShare = new WXShare(NewsDetailActivity.this);
							wxShare.shareWebpage(info);
							break;
						case 1:
							WXTimeLineShare lineShare = new WXTimeLineShare(NewsDetailActivity.this);
							lineShare.shareIfSupported(info);
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}

	@Override
	protected void onPause() {  
		super.onPause();
		try {
			// The WebView's onPause is called by name through reflection. Any exception is printed
			// and swallowed, so the activity's own pause still completes.
			webview.getClass().getMethod("onPause").invoke(webview,(Object[])null);
		} catch(Exception e) {
			e.printStackTrace();
		}   
	 }
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// This mirrors onPause: a reflective onResume call whose exceptions are printed and
			// ignored.
			webview.getClass().getMethod("onResume").invoke(webview,(Object[])null);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown runs.
		webview.destroy();
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadUrl(String url) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());
		webview.requestFocus();
		webview.loadUrl(url);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条风格
		webview.setWebViewClient(new WebViewClientDemo());
	}

	/**
	 * Each offline page start replaces this listener. A tap reloads the WebView's current URL only
	 * when the network is connected. Taps while offline do nothing.
	 */
	private void onclick() {
		mainNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Util.isNetworkConnected(NewsDetailActivity.this)) {
					url = webview.getUrl();
					LogUtils.SystemOut("url: "+url+"");
					webview.loadUrl(url);
				} 
			}
		});
	}
	
	
	private class WebViewClientDemo extends WebViewClient {
		/**
		 * Loading the link here and returning true keeps navigation inside this WebView instead of
		 * handing it to another app. Each link also reopens the progress dialog.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			showProgressDialog();
			view.loadUrl(url);// 网页链接
			LogUtils.SystemOut("cangoback: "+webview.canGoBack()+"");
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The offline case is routed through the handler, which does the visible work: the
			// retry view and its listener.
			if(!Util.isNetworkConnected(NewsDetailActivity.this)){
				Message m = new Message();
				m.what =3;
				handler.sendMessage(m);
			}
			LogUtils.SystemOut("start url: "+webview.getUrl()+"");
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			url = webview.getUrl();
			// The network view's visibility follows connectivity at finish time. It is hidden when
			// online and shown when offline.
			if (Util.isNetworkConnected(NewsDetailActivity.this)) {
				mainNetwork.setVisibility(View.GONE);
			}else{
				mainNetwork.setVisibility(View.VISIBLE);
			}
			dismissDialog();
			LogUtils.SystemOut("finish  url: "+webview.getUrl()+"");
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		}
}
