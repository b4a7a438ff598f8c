/*
 * Displays a shared item's link in a WebView and lets the user pass it on from a share sheet. The
 * ShareInfo comes from the intent on first launch and from the saved state after recreation. Its
 * link, with a query suffix appended, is loaded with JavaScript enabled. DetailWebViewClient
 * switches between the loading, content and error states, and the loadFailed flag keeps an error
 * from being covered by content when the page finishes. The title-bar icon opens a grid whose
 * positions map to two WX share helpers and to ShareToTeamActivity.
 */
package com.gardano.yzw.groupchat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogItemAdapter;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.ShareDialog;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;

import java.lang.reflect.Method;

public class ShareTeamDetailActivity extends BaseTitleActivity {
    private WebView webView;
    private ShareInfo shareInfo;
    private String shareUrl;
    private boolean loadFailed;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yznewsdetail);
        setTitleBarBackground(R.color.title_pink);
        setTitleText("详情");

        // A recreated instance reads the copy written in onSaveInstanceState, so the item survives
        // rotation or process death without the intent.
        if(savedInstanceState==null){
            shareInfo= (ShareInfo) getIntent().getSerializableExtra("SHARE_INFO");
        }else {
            shareInfo= (ShareInfo) savedInstanceState.getSerializable("SHARE_INFO");
        }

        // With no ShareInfo, nothing is loaded. loadUrl uses webView, which setupViews assigns.
        if (shareInfo != null) {
            // For example, a link ending in /a becomes /a?&from=qixing.
            shareUrl=shareInfo.getLink()+"?&from=qixing";
            Logger.log(shareInfo.toString());
            loadUrl(shareUrl);
        }

        setRightIcon(R.drawable.ic_share_big_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareDialog shareDialog = new ShareDialog(ShareTeamDetailActivity.this);
                // The icon set depends only on whether the item type equals 3.
                DialogItemAdapter dialogItemAdapter = new DialogItemAdapter(ShareTeamDetailActivity.this, CommonUtils.getShareIcons(3== shareInfo.getType()),2);
                shareDialog.showGridDialog(dialogItemAdapter,-1);
                shareDialog.setItemListener(new ShareDialog.ItemListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Positions follow the icon order in the grid. Positions 0 and 1 hand the
                        // ShareInfo to the two WX share helpers. Position 2 opens
                        // ShareToTeamActivity with it under SHARE_MSG, the key that activity
                        // reads.
                        switch (position) {
                            case 0: {
                                WXShare weChatShare = new WXShare(ShareTeamDetailActivity.this,"群分享详情页面");
                                weChatShare.shareWebpage(shareInfo);
                            }
                            break;
                            case 1: {
                                WXTimeLineShare weChatCircleShareHelper = new WXTimeLineShare(ShareTeamDetailActivity.this, "群分享详情页面");
                                weChatCircleShareHelper.shareIfSupported(shareInfo);
                            }
                            break;
                            case 2:{
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("SHARE_MSG",shareInfo);
                                IntentUtils.startActivitySlideRightWithBundle(ShareTeamDetailActivity.this,ShareToTeamActivity.class,bundle);
                            }
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onItemDelete(int position, View view) {

                    }
                });
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads back the same SHARE_INFO key, so the two names must stay in step.
        outState.putSerializable("SHARE_INFO",shareInfo);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        webView = (WebView) findViewById(R.id.and_webview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // WebView.onPause pauses work that can be paused, such as animations and geolocation,
            // while the activity is in the background. If the lookup or call throws, the exception
            // is only printed and the activity still pauses.
            Method m = webView.getClass().getMethod("onPause"); //通过反射得到onPause方法
            m.invoke(webView);//执行OnPause方法
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Mirrors onPause and resumes the processing paused there. Failures are likewise only
            // printed.
            Method m = webView.getClass().getMethod("onResume"); //通过反射得到onResume方法
            m.invoke(webView);//执行onResume方法
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and must not be used after this line.
        webView.destroy();
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String mUrl) {
        // JavaScript and the chrome client are set before loadUrl, so they apply to the first
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus();
        webView.loadUrl(mUrl);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new DetailWebViewClient());
    }

    /**
     * Tracks the current load through loadFailed: onPageStarted clears it, onReceivedError sets
     * it, and onPageFinished shows content only while it is still false.
     */
    private class DetailWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            showLoading();
            // Reset at each start so that an error from an earlier load, such as the one before a
            // retry, does not hide the next successful page.
            loadFailed = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The base implementation returns false, so links clicked inside the page load in this
            // same WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            hideLoading();

            if (!loadFailed)
                showContent();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
            showLoadError();
            // If onPageFinished follows for this load, it sees true, skips showContent and leaves
            // the error view up.
            loadFailed = true;

        }
    }

    private void showLoadError() {

        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {

                // Retry reloads the current page only when the network is available. Otherwise it
                // shows a toast and leaves the error view in place.
                if (YZApplication.getInstance()
                        .isNetworkAvailable(ShareTeamDetailActivity.this))
                    webView.reload();
                else
                    ToastUtils.show(R.string.net_no);

            }
        });
    }



}
