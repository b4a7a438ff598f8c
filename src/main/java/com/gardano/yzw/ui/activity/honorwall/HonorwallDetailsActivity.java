/*
 * Shows one honor-wall entry as a web page and offers share and delete actions from the title bar.
 * onCreate reads the HonorwallBean extra, and initWebView loads its html_url. pageFailed ties the
 * WebViewClient callbacks together so that a failed load keeps the error view with a retry. The
 * title-bar icon opens a ShareDialog. Its item callback builds a ShareInfo from the bean and hands
 * it to the channel for the tapped position. Its delete callback confirms, checks the network and
 * calls deleteHonor, which returns the bean's honor_id with RESULT_OK and finishes on success.
 */
package com.gardano.yzw.ui.activity.honorwall;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.groupchat.ShareToTeamActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.HonorwallBean;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogItemAdapter;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.ShareDialog;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 荣誉墙详情页 Actvtity
 */
@SuppressLint("SetJavaScriptEnabled")
public class HonorwallDetailsActivity extends BaseTitleActivity {

	private WebView webView;
	/**
	 * Set by onReceivedError and cleared at each page start; onPageFinished reads it.
	 */
	private boolean pageFailed;
	/**
	 * Stays null when no bean was passed, and then no page is loaded.
	 */
	private String htmlUrl;
	private HonorwallBean honorwall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honorwall_details);
		honorwall = (HonorwallBean) getIntent().getSerializableExtra("honorwallBean");
		if (honorwall!=null) {
			htmlUrl = honorwall.getHtml_url();
		}
		initWebView();

	}

	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		webView = (WebView) findViewById(R.id.wb_webview);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		if (!TextUtils.isEmpty(htmlUrl)) {
			// A fixed query suffix is appended to the stored URL.
			webView.loadUrl(htmlUrl+"?&from=xingmiao");
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); // 使用当前WebView处理跳转
				return true; // true表示处理完成,不用再处理
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
				// Resetting here lets a retry that succeeds reach showContent even after an
				// earlier failure.
				pageFailed = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
				// onPageFinished also runs after a failed load. The flag keeps the error view up
				// instead of reaching showContent.
				if (!pageFailed)
					showContent();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideLoading();
				showLoadError();
				pageFailed = true;
			}
		});

	}


	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * 加载失败的时候，重新加载
	 *
	 */
	public void showLoadError() {
		showError(new ViewClickListener() {
			@Override
			public void onRetryClick(View v) {
				// Retry reloads the current page, which runs onPageStarted again and clears
				// pageFailed.
				webView.reload();
			}
		});
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setTitleRes(R.string.honorwall_details);
		setTitleBarBackground(R.color.title_orange);
		setRightIcon(R.drawable.ic_more_white, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ShareDialog dialog = new ShareDialog(HonorwallDetailsActivity.this);
				dialog.showGridDialog(new DialogItemAdapter(HonorwallDetailsActivity.this, CommonUtils.getShareIcons(true), 2), honorwall.getHonor_id());
				
				dialog.setItemListener(new ShareDialog.ItemListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The ShareInfo is built the same way for every item; only the title and
						// the target depend on the position.
						ShareInfo info = new ShareInfo();
						info.setLink(honorwall.getHtml_url());
						info.setLogo("");
						info.setType(9);
						// Falls back to a sentence built from the prize fields when share_des is
						// empty. For example, people A, type B and name C give A荣获B比赛C奖项.
						info.setContent(TextUtils.isEmpty(honorwall.getShare_des())? 
								(honorwall.getPrize_people()+"荣获"+honorwall.getPrize_type()
								+"比赛"+honorwall.getPrize_name()+"奖项")
								: honorwall.getShare_des());

						// When share_title is empty, the title falls back to the winner's name
						// followed by 的荣誉.
						String title = TextUtils.isEmpty(honorwall.getShare_title())? 
								honorwall.getPrize_people()+"的荣誉"
								:honorwall.getShare_title();
						info.setShareId(""+honorwall.getHonor_id());
						info.setPageType("4");
						info.setHonorWallShare(true);
						switch (position) {
						case 0:// 微信好友
							info.setTitle(title);
							WXShare chatShare = new WXShare(HonorwallDetailsActivity.this, "荣誉墙详情页面");
							chatShare.shareWebpage(info);
							break;
						case 1:// 微信朋友圈
							// The timeline share uses the description text as its title, with the
							// same fallback as the content.
							info.setTitle(TextUtils.isEmpty(honorwall.getShare_des())? 
									(honorwall.getPrize_people()+"荣获"+honorwall.getPrize_type()+"比赛"+honorwall.getPrize_name()+"奖项")
									:honorwall.getShare_des());
							WXTimeLineShare circleShare = new WXTimeLineShare(HonorwallDetailsActivity.this, "荣誉墙详情页面");
							circleShare.shareIfSupported(info);
							break;
						case 2:// 分享到群聊
							Bundle bundle2 = new Bundle();
							// Group-chat shares carry a fixed title and go to ShareToTeamActivity
							// under the SHARE_MSG key.
							info.setTitle("星苗荣誉");
							bundle2.putSerializable("SHARE_MSG", info);
							IntentUtils.startActivitySlideRightWithBundle(HonorwallDetailsActivity.this, ShareToTeamActivity.class, bundle2);
							break;
						case 3:
							Logger.logTag("Content", ""+info.getContent());
							Logger.logTag("Logo", ""+info.getLogo());
							// Position 3 sends the share through the dialog's shareHonor, but only
							// when the network is available.
							if (YZApplication.getInstance().isNetworkAvailable(HonorwallDetailsActivity.this)) {
								dialog.shareHonor(info, honorwall.getHonor_id());
							}else {
								ToastUtils.showRes(R.string.net_error_reload_later);
							}
							break;
						}
					}

					@Override
					public void onItemDelete(final int position, View view) {
						DialogUtils.showConfirmDialog(HonorwallDetailsActivity.this, new DialogUtils.ConfirmCallback() {
							@Override
							public void onConfirm(DialogInterface dialog, int which) {
								// Without a network the confirm dialog is not dismissed, so the
								// user can try again.
								if(YZApplication.getInstance().isNetworkAvailable(HonorwallDetailsActivity.this)){
									deleteHonor(position);
									dialog.dismiss();
								}else {
									ToastUtils.showRes(R.string.net_error_no_net);
								}
							}
						});
					}
				});
			}
		});
	}


	/**
	 * Posts a signed delete request in which i is sent as honor_id. On success the result intent
	 * carries the honor_id of the bean loaded in onCreate.
	 */
	public void deleteHonor(int i){
		headers2.clear();
		headers2.put("token",YZApplication.getInstance().getToken());
		headers2.put("honor_id", i+"");
		headers2.put("vcode", CommonUtils.getVersionName(this));

		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));

		postRequestWithListener(ApiUrls.getInstance().deleteHonorUrl, params2,
				new JsonResponseHandler(HonorwallDetailsActivity.this,String.class) {

			@Override
			protected void onSuccess(Serializable modelBean) {
				String str = (String) modelBean;
				handleDeleteSuccess(str);
			}

			@Override
			protected void onFailure(String msg) {
				ToastUtils.showText("删除失败");
			}

			@Override
			protected void onSuccess(ArrayList listBean) {
			}

			@Override
			protected void onMsg(String msg, String state) {
				ToastUtils.showText(msg);
			}
			protected void handleDeleteSuccess(String honorJson) {
				ToastUtils.showText("删除成功");
				// Reuses the launching intent, so its extras come back with honor_id added.
				Intent intent = getIntent();
				intent.putExtra("honor_id", honorwall.getHonor_id());
				setResult(RESULT_OK, intent);
				finish();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showRes(R.string.net_no);
			}
		});
	}
}
