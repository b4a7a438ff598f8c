/*
 * Shows the web page of a Banner from the launching Intent in a WebView with JavaScript enabled,
 * after adding a from=yizi query parameter, and uses the banner's title as the screen title.
 * PageWebViewClient drives the loading, content and error views, using loadFailed so that a page
 * which failed keeps its error view after loading finishes. The share icon opens a two-item grid
 * dialog that sends the banner's title, link and image through WXShare or WXTimeLineShare. The
 * WebView is paused and resumed with the activity and destroyed when it is destroyed.
 */
package com.gardano.yzw.ui.activity.dances;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Banner;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogItemAdapter;
import com.gardano.yzw.util.ShareDialog;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;

/**
 * 活动详情
 */
public class YZHtmlFiveActivity extends BaseTitleActivity {

    private WebView webView;
    /**
     * Set true by onReceivedError and reset by onPageStarted; onPageFinished reads it to choose
     * between content and the error view.
     */
    private boolean loadFailed;

    private Banner banner;
    /**
     * The banner link with the from=yizi parameter; only this URL is loaded, while sharing uses
     * the bare link.
     */
    private String pageUrl;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yznewsdetail);
        setTitleBarBackground(R.color.title_blue_darklight);
        setTitleRes(R.string.str_zixunbobao);

        banner = (Banner) getIntent().getSerializableExtra("bannerbean");

        if (banner != null) {
            // The parameter is joined with "&" when the link already has a query: "page?id=7"
            // gives "page?id=7&from=yizi" and "page" gives "page?&from=yizi". Without a banner
            // nothing is loaded and the title stays as set above.
            pageUrl = banner.getLink_url() + (banner.getLink_url().contains("?") ? "&from=yizi" : "?&from=yizi");
            Logger.log(banner.toString());
            loadUrl(pageUrl);
            setTitleText(banner.getTitle());
        }

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YZHtmlFiveActivity.this.finish();
                YZHtmlFiveActivity.this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
            }
        });

        setRightIcon(R.drawable.ic_share_big_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's items are the default share icons; which item is tapped decides the
                // share target below.
                final ShareDialog viewShareDialog = new ShareDialog(YZHtmlFiveActivity.this);
                viewShareDialog.showGridDialog(new DialogItemAdapter(YZHtmlFiveActivity.this, CommonUtils.getDefaultShareIcons(), 2),
                        -1);

                viewShareDialog.setItemListener(new ShareDialog.ItemListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Built on every tap from the banner: title as both title and content, the
                        // unmodified link, the image as logo, page type "1" and the dance id as
                        // share id.
                        ShareInfo shareInfo = new ShareInfo();
                        String imageUrl = banner.getImage();
                        Logger.log("100 image url: ", imageUrl);

                        shareInfo.setContent(banner.getTitle());
                        shareInfo.setLink(banner.getLink_url());
                        shareInfo.setLogo(imageUrl);
                        shareInfo.setTitle(banner.getTitle());
                        shareInfo.setPageType("1");
                        shareInfo.setShareId(banner.getDance_id());

                        // Position 0 shares through WXShare and position 1 through
                        // WXTimeLineShare; other positions share nothing.
                        switch (position) {
                            case 0:
                                new WXShare(YZHtmlFiveActivity.this, "banner详情页面").shareWebpage(shareInfo);
                                break;
                            case 1:
                                new WXTimeLineShare(YZHtmlFiveActivity.this, "banner详情页面").shareWebpage(shareInfo);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        switch (keyCode) {
            // Back closes the page with its exit animation and consumes the key; other keys return
            // false without the default handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                consume = true;
                break;
            default:
                consume = false;
                break;
        }
        return consume;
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
            // Looks up the public no-argument onPause by name at run time, so if the lookup or
            // call fails only a stack trace is printed and the activity keeps running.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class finishes its own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String pageUrl) {
        // JavaScript is enabled for the banner page; a plain WebChromeClient is set for the page's
        // browser-side events such as dialogs and titles.
        webView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus();
        webView.loadUrl(pageUrl);//加载新地址
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格

        webView.setWebViewClient(new PageWebViewClient());//web视图，而不是打开系统浏览器

    }

    /**
     * Maps page load events onto the base class's loading, content and error views.
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
            // Each new load clears the failure flag, so a successful reload after an error shows
            // content again.
            loadFailed = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default returns false, so links followed inside the page also load in this
            // WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
            // The error view from onReceivedError stays when this finish callback follows a failed
            // load.
            if (!loadFailed) {
                showContent();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Shows the retryable error view and marks the load failed, so the later finish
            // callback does not replace it with content.
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
            showLoadError();
            loadFailed = true;// 当前未成功加载
        }
    }

    /**
     * 处理错误
     */
    private void showLoadError() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(YZHtmlFiveActivity.this)) {
                    // Retry reloads the current WebView page, which runs through the same started,
                    // finished and error callbacks.
                    webView.reload();
                } else {
                    ToastUtils.showToast(R.string.net_no);
                }
            }
        });
    }

    /**
     * Created in the instance initializer, so it binds to the looper of the thread that constructs
     * the activity.
     */
    private Handler handler;

    {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 3 hides loading and shows the retryable error view; message 4 only hides
                // loading; other codes do nothing.
                switch (msg.what) {
                    case 3:
                        hideLoading();
                        showLoadError();
                        break;
                    case 4:
                        hideLoading();
                        break;
                }
            }
        };
    }

}
