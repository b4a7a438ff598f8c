/*
 * Shows a web page in a JS-bridge WebView and lets the page's script call into the app to log in,
 * share, place an order or open another page. onCreate reads page type, base URL, activity id and
 * source type from saved state or the launching intent, and picks the title bar colour and text
 * from the page type. loadWebPage then loads the URL from buildUrl, registers the bridge handlers
 * and installs a WebViewClient that switches between the loading, content and error views. A
 * successful login (request code 6) and the retry button both reload the page and wipe the cache
 * and history once it finishes. Back presses step back through WebView history before closing the
 * activity.
 */
package com.gardano.yzw.ui.activity.yizishare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.groupchat.ShareToTeamActivity;
import com.gardano.yzw.model.AddOrderBean;
import com.gardano.yzw.model.CommonBean;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.ui.activity.PaymentActivity;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.ui.activity.usercenter.MyCollectionActivity;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogItemAdapter;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.ShareDialog;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.JsonUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;

public class YZHuoDongDetailActivity extends BaseTitleActivity {

    /**
     * Assigned in setupViews; onCreate's first loadWebPage call and both back handlers use it
     * without a null check.
     */
    private BridgeWebView webView;
    /**
     * Built on the first share request and reused for later ones.
     */
    private ShareDialog sharePopup;
    /**
     * Holds the JSON from the page's most recent share call. The item listener reads it at tap
     * time, so a reused dialog shares the latest data rather than the data present when the dialog
     * was built.
     */
    private String shareInfoJson;
    /**
     * Used as the share id. Pages opened through goToUrl get no ACTIVITY_ID extra, so it is null
     * there.
     */
    private String activityId;

    /**
     * 加载内容类型：
     * 0 活动详情页面 1 活动凭证 2 活动分享详情 3 购买课次券
     */
    private int pageType = 0;
    /**
     * Base URL without the app's parameters. buildUrl appends to it, and isSameHost compares hosts
     * against it.
     */
    private String loadUrl = "";
    /**
     * Read and written under the key "fromtype" so it survives recreation.
     */
    private int fromType = 0;
    /**
     * Reset when each page starts and set on error, so onPageFinished shows content only if no
     * error came after the last start.
     */
    private boolean loadFailed; //是否加载失败

    /**
     * Saved state takes precedence over the intent so a recreated activity keeps its page. Missing
     * extras leave pageType at 0 and loadUrl null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_wv);
        if (savedInstanceState != null) {
            pageType = savedInstanceState.getInt("PAGE_TYPE", 0);
            loadUrl = savedInstanceState.getString("LOAD_URL");
            activityId = savedInstanceState.getString("ACTIVITY_ID");
            fromType = savedInstanceState.getInt("fromtype", 0);
        } else {
            Intent intent = getIntent();
            pageType = intent.getIntExtra("PAGE_TYPE", 0);
            loadUrl = intent.getStringExtra("LOAD_URL");
            activityId = intent.getStringExtra("ACTIVITY_ID");
            fromType = intent.getIntExtra("fromtype", 0);

        }
        // Page type 2 and any unknown value fall to the last branch, which uses the orange bar.
        // Only type 0 gets the yellow bar.
        if (0 == pageType) {
            setTitleBarBackground(R.color.title_yellow);
            setTitleText("活动详情");
        } else if (1 == pageType) {
            setTitleBarBackground(R.color.title_orange);
            setTitleText("活动凭证");
        } else if (3 == pageType) {
            setTitleBarBackground(R.color.title_orange);
            setTitleText("购买课次券");
        } else {
            setTitleBarBackground(R.color.title_orange);
            setTitleText("活动详情");
        }
        // false keeps cache and history on this first load.
        loadWebPage(buildUrl(), false);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the WebView has history, the title back button moves back in the page
                // instead of closing the activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
                YZHuoDongDetailActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });
    }

    public String buildUrl() {
        String url;
        if (2 != pageType) {
            url = loadUrl + "&from=yizi&token=" + SignUtil.encryptWithTimestamp(YZApplication.getInstance().getToken());
        } else {
            url = loadUrl + "&from=yizi&token=" + SignUtil.encryptWithTimestamp(YZApplication.getInstance().getToken()) + "&is_hide_bottom=1";
        }
        // the token is kept out of the log
        Logger.debug("YZHuoDongDetailActivity", loadUrl);
        return url;
    }

    /**
     * Request code 6 is the one the login and checkLogin handlers use. Only RESULT_OK reloads,
     * with true, so cache and history are cleared after the page finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //登录
        if (6 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                loadWebPage(buildUrl(), true); //刷新页面
                Logger.debug("YZHuoDongDetailActivity", requestCode + "==============" + resultCode);
            }
        }
    }

    /**
     * Keys must match those read in onCreate, or a recreated activity falls back to the defaults.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PAGE_TYPE", pageType);
        outState.putString("LOAD_URL", loadUrl);
        outState.putString("ACTIVITY_ID", activityId);
        outState.putInt("fromtype", fromType);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        webView = (BridgeWebView) findViewById(R.id.web_details);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * The first call builds the dialog (showGridDialog displays it) and attaches the listener.
     * Later calls dismiss and show the same dialog again. shareInfoJson is updated before either
     * path.
     */
    public void showSharePopup(final String infoJson) {
        shareInfoJson = infoJson;
        if (sharePopup == null) {
            sharePopup = new ShareDialog(this);
            sharePopup.showGridDialog(new DialogItemAdapter(this, CommonUtils.getShareIcons(false), 2), -1);

            sharePopup.setItemListener(new ShareDialog.ItemListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Link and logo are copied from the page JSON's url and thumb. Share id, page
                    // type "2", type 8 and detailsPage come from this activity. Position 0 uses
                    // WXShare, 1 uses WXTimeLineShare, and 2 sends the bean to
                    // ShareToTeamActivity, or opens LoginActivity when the user is logged out.
                    // Other positions do nothing.
                    ShareInfo bean = JsonUtil.fromJson(shareInfoJson, ShareInfo.class);
                    bean.setLink(bean.getUrl());
                    bean.setLogo(bean.getThumb());
                    bean.setShareId(activityId);
                    bean.setPageType("2");
                    bean.setType(8);
                    bean.setDetailsPage(pageType); //活动详情
                    switch (position) {
                        case 0:
                            new WXShare(YZHuoDongDetailActivity.this, "活动详情页面").shareIfSupported(bean);
                            break;
                        case 1:
                            new WXTimeLineShare(YZHuoDongDetailActivity.this, "活动详情页面").shareIfSupported(bean);
                            break;
                        case 2:
                            if (YZApplication.getInstance().isLoggedIn()) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("SHARE_MSG", bean);
                                IntentUtils.startActivitySlideRightWithBundle(YZHuoDongDetailActivity.this, ShareToTeamActivity.class, bundle);
                            } else {
                                IntentUtils.startActivitySlideRight(YZHuoDongDetailActivity.this, LoginActivity.class);
                            }
                            break;
                    }
                }

                @Override
                public void onItemDelete(int position, View view) {

                }
            });
        } else {
            sharePopup.dismiss();
            sharePopup.show();
        }
    }

    /**
     * Each call loads the URL, installs a new client that carries its own clearCacheOnFinish flag,
     * and registers all five handlers again.
     */
    private void loadWebPage(String url, boolean clearCacheOnFinish) {
        webView.loadUrl(url);
        webView.setWebViewClient(new JsBridgeWebViewClient(webView, clearCacheOnFinish));

        //添加js和java的连接接口 ////////////////////////////////////
        // JS调用的Java代码  登录
        webView.registerHandler("login", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("YZHuoDongDetailActivity", "handler = submitFromWeb, data from web = " + data);
                Intent intent = new Intent(YZHuoDongDetailActivity.this, LoginActivity.class);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivityForResult(intent, 6);

            }
        });
        // JS调用的Java代码  检测登陆
        webView.registerHandler("checkLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("YZHuoDongDetailActivity", "handler = checkLogin, data from web = " + data);
                Intent intent = new Intent(YZHuoDongDetailActivity.this, LoginActivity.class);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivityForResult(intent, 6);
            }
        });

        // JS调用Java的代码 分享
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("YZHuoDongDetailActivity", "handler = submitFromWeb, data from web = " + data);
                showSharePopup(data);
                function.onCallBack("submitFromWeb exe, response data 中文 from Java");
            }
        });

        // JS调用Java代码 下单
        webView.registerHandler("addOrder", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("YZHuoDongDetailActivity", "handler = addOrder= " + data);
                //模拟json字符串 "{\"order_id\":\"123\",\"status\":1}"
                ToastUtils.showDebug("addorder:= " + data);
                try {
                    AddOrderBean bean = JsonUtil.fromJson(data, AddOrderBean.class);
                    if (null != bean) {

                        if (0 == bean.status) {
                            //有付款的去支付界面
                            Bundle bundle = new Bundle();
                            bundle.putString("order_id", bean.getOrder_id());
                            bundle.putBoolean("isfrommyorder", true);
                            bundle.putString("page_from", "4");
                            IntentUtils.startActivitySlideRightWithBundle(YZHuoDongDetailActivity.this, PaymentActivity.class, bundle);
                        } else {
                            ToastUtils.show("报名成功");
                            finish();
                            Bundle bundle = new Bundle();
                            bundle.putString("pageType", "FORM_PAGE");
                            IntentUtils.startActivitySlideRightWithBundle(
                                    YZHuoDongDetailActivity.this, MyCollectionActivity.class, bundle);
                        }
                    } else {
                        ToastUtils.show("下单失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("下单失败..");
                }
            }
        });

        // JS调用Java，跳转页面
        webView.registerHandler("goToUrl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("YZHuoDongDetailActivity", "handler = goToUrl= " + data);
                CommonBean bean = JsonUtil.fromJson(data, CommonBean.class);
                if (bean == null || !isSameHost(bean.getUrl())) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("PAGE_TYPE", 2); //分享页面
                bundle.putString("LOAD_URL", bean.getUrl());
                IntentUtils.startActivitySlideRightWithBundle(YZHuoDongDetailActivity.this, YZHuoDongDetailActivity.class, bundle);

            }
        });
    }

    private boolean isSameHost(String url) {
        if (url == null || loadUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(loadUrl);
        String scheme = target.getScheme();
        String host = target.getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && host.equalsIgnoreCase(base.getHost());
    }

    /**
     * With history, back navigates in the page and returns false without calling super. Without
     * history, it finishes the activity and still passes the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return false;
            }
            YZHuoDongDetailActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls the bridge client's method first in each callback, then updates the loading, content
     * and error views. clearCacheOnFinish is one-shot: the first finish after a reload clears
     * cache and history, and then the flag is reset. With history cleared, back closes the
     * activity instead of returning to the page shown before the reload.
     */
    private class JsBridgeWebViewClient extends BridgeWebViewClient {

        private boolean clearCacheOnFinish;

        public JsBridgeWebViewClient(BridgeWebView webView, boolean clearCacheOnFinish) {
            super(webView);
            this.clearCacheOnFinish = clearCacheOnFinish;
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
            if (clearCacheOnFinish) {
                webView.clearCache(true);
                webView.clearHistory();
                clearCacheOnFinish = false;
            }
            Logger.debug("YZHuoDongDetailActivity", "onPageFinished-------------------------");
        }

        /**
         * Hides the spinner, shows the error view with a retry button, then sets loadFailed so the
         * following onPageFinished leaves the error view in place.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.debug("YZHuoDongDetailActivity", "onReceivedError-------------------------");
            hideLoading();
            retryLoad();
            loadFailed = true;
        }
    }

    /**
     * Retry first checks the network. With no network it shows a toast and leaves the error view
     * up. Otherwise it rebuilds the URL and reloads with cache clearing.
     */
    private void retryLoad() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (!YZApplication.getInstance().isNetworkAvailable(YZHuoDongDetailActivity.this)) {
                    ToastUtils.showRes(R.string.net_no);
                    return;
                }
                loadWebPage(buildUrl(), true);
            }
        });
    }

}
