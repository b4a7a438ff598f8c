/*
 * Shows a news article in a plain WebView with JavaScript enabled, plus a share button in the
 * title bar. The NewsBeanNew comes from the "newsbean" intent extra or from saved state. Its
 * html_url gets from=yizi appended and is loaded. A WebViewClient switches the loading, content
 * and error views through the shared loadFailed flag, and retry reloads the current page. A share
 * tap builds a ShareInfo from the bean's fields. onPause and onResume are forwarded to the
 * WebView's own methods by reflection.
 */
package com.gardano.yzw.ui.activity.yizishare;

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
import com.gardano.yzw.groupchat.ShareToTeamActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.NewsBeanNew;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogItemAdapter;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.ShareDialog;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;

import java.lang.reflect.Method;

public class YZShareNewsDetailActivity extends BaseTitleActivity {

    private WebView webView;
    /**
     * Serialized into saved state so a recreated activity can reload the same article.
     */
    private NewsBeanNew newsBean;
    /**
     * html_url plus from=yizi. Only the loaded page uses it; sharing uses the raw html_url.
     */
    private String newsUrl;
    private boolean loadFailed;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yznewsdetail);
        setTitleBarBackground(R.color.title_yellow);
        setTitleRes(R.string.str_zixunbobao);

        if (savedInstanceState == null) {
            newsBean = (NewsBeanNew) getIntent().getSerializableExtra("newsbean");
        } else {
            newsBean = (NewsBeanNew) savedInstanceState.getSerializable("newsbean");
        }

        // With no bean, nothing is loaded.
        if (null != newsBean) {
            newsUrl = newsBean.getHtml_url() + (newsBean.getHtml_url().contains("?") ? "&from=yizi" : "?&from=yizi");
            Logger.log(newsBean.toString());
            loadNewsUrl(newsUrl);
        }

        // Each tap builds and shows a new ShareDialog.
        setRightIcon(R.drawable.ic_share_big_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShareDialog shareDialog = new ShareDialog(YZShareNewsDetailActivity.this);
                shareDialog.showGridDialog(new DialogItemAdapter(YZShareNewsDetailActivity.this,
                        CommonUtils.getShareIcons(false), 2), -1);
                shareDialog.setItemListener(new ShareDialog.ItemListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Uses type 7 and page type "1", with the bean's introduction, title,
                        // image and news id.
                        ShareInfo shareInfo = new ShareInfo();
                        String image = newsBean.getImage_url();
                        Logger.logLabeled("100 image url: ", image);
                        shareInfo.setContent(newsBean.getIntroduction());
                        shareInfo.setLink(newsBean.getHtml_url());
                        shareInfo.setLogo(image);
                        shareInfo.setTitle(newsBean.getTitle());
                        shareInfo.setPageType("1");
                        shareInfo.setType(7); //资讯type 为7

                        shareInfo.setShareId(newsBean.getNews_id());
                        // Position 0 uses WXShare, 1 uses WXTimeLineShare, and 2 opens
                        // ShareToTeamActivity when the user is logged in, or LoginActivity when
                        // not. Other positions do nothing.
                        switch (position) {
                            case 0:
                                new WXShare(YZShareNewsDetailActivity.this, "资讯详情页面").shareIfSupported(shareInfo);
                                break;
                            case 1:
                                new WXTimeLineShare(YZShareNewsDetailActivity.this, "资讯详情页面").shareIfSupported(shareInfo);
                                break;
                            case 2:
                                //未登录先登录 yzw group ,分享到圈子
                                if (YZApplication.getInstance().isLoggedIn()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("SHARE_MSG", shareInfo);
                                    IntentUtils.startActivitySlideRightWithBundle(YZShareNewsDetailActivity.this, ShareToTeamActivity.class, bundle);
                                } else {
                                    IntentUtils.startActivitySlideRight(YZShareNewsDetailActivity.this, LoginActivity.class);
                                }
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
        outState.putSerializable("newsbean", newsBean);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        webView = (WebView) findViewById(R.id.and_webview);
    }

    /**
     * Looks up a public onPause on the WebView's runtime class. Any failure is caught and printed,
     * so the activity still pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onPause. A lookup or invoke failure is only printed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        webView.destroy();
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadNewsUrl(String loadUrl) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus();
        webView.loadUrl(loadUrl);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new NewsWebViewClient());
    }

    /**
     * Without network, retry shows a toast and leaves the error view up. Otherwise it reloads the
     * current page rather than rebuilding the URL.
     */
    private void showLoadError() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (!YZApplication.getInstance().isNetworkAvailable(YZShareNewsDetailActivity.this)) {
                    ToastUtils.showRes(R.string.net_no);
                    return;
                }
                webView.reload();
            }
        });
    }

    /**
     * shouldOverrideUrlLoading defers to the default behaviour.
     */
    private class NewsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
            loadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
            if (!loadFailed)
                showContent();
        }

        /**
         * Hides the spinner, shows the error view, then sets loadFailed so the following
         * onPageFinished does not replace the error view with content.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
            showLoadError();
            loadFailed = true;
        }
    }
}
