/*
 * Shows a community post's shared page in an in-app WebView and offers sharing and deletion.
 * onCreate reads the post, its list index and its source from the "detail_community" bundle,
 * appends a query tag to the share URL and loads the result. The share icon opens a grid dialog:
 * its items share through WXShare or WXTimeLineShare, and its delete action asks for confirmation
 * and then posts a signed request. A successful delete returns the index with RESULT_OK and
 * finishes the activity. The WebView client keeps navigation inside the app and uses network
 * availability to choose between the content and an error view with retry.
 */
package com.gardano.yzw.community;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogItemAdapter;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.ShareDialog;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class YZQLinkPartDetailActivity extends BaseTitleActivity {

  private WebView webView;
  private String currentUrl;
  private YZQCommunity community;
  /**
   * Position of the post in the caller's list, or -1 when absent, and passed back unchanged after
   * a delete.
   */
  private int index = -1;
  private int sourceType = 0;
  /**
   * Copy of the post's image URLs, and the first one becomes the share logo.
   */
  private List<String> imageUrls = new ArrayList<String>();


  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_yznewsdetail);
    setTitleBarBackground(R.color.title_pink);
    setTitleRes(R.string.str_details);
    Bundle bundle = getIntent().getBundleExtra("detail_community");
    // The bundle extra must exist. If community is null, no page is loaded.
    community = (YZQCommunity) bundle.getSerializable("communitybean");
    index = bundle.getInt("index", -1);
    sourceType = bundle.getInt("from", 0);
    if (community != null) {
      // The tag goes only on the loaded page, while the shared link below uses the bare share URL.
      currentUrl = community.getShare_url() + "?&from=lumo";
      imageUrls.addAll(community.getImg_list());
      Logger.log(community.toString());
      setupWebView(currentUrl);
    }

    setRightIcon(R.drawable.ic_share_big_white, new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        final ShareDialog shareDialog = new ShareDialog(YZQLinkPartDetailActivity.this);
        // Compares the logged-in user's id with the post's. The dialog gets 0 for the post's owner
        // and -1 for everyone else, including a logged-out user.
        if (YZApplication.getInstance().getLoggedInUser() != null && TextUtils.equals(YZApplication.getInstance().getLoggedInUser().getUser_id(), community.getUser_id())) {
          shareDialog.showGridDialog(new DialogItemAdapter(YZQLinkPartDetailActivity.this, CommonUtils.getDefaultShareIcons(), 2), 0);
        } else {
          shareDialog.showGridDialog(new DialogItemAdapter(YZQLinkPartDetailActivity.this, CommonUtils.getDefaultShareIcons(), 2), -1);
        }
        shareDialog.setItemListener(new ShareDialog.ItemListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String logo = null;
            ShareInfo shareInfo = new ShareInfo();
            // Prefers the post's first image and falls back to its logo when it has none.
            if (imageUrls.size() > 0) {
              logo = imageUrls.get(0);
            } else {
              logo = community.getLogo();
            }
            Logger.log("100 image url: ", logo);
            shareInfo.setContent(community.getContent());
            shareInfo.setLink(community.getShare_url());
            shareInfo.setLogo(logo);
            shareInfo.setType(10);
            shareInfo.setTitle(community.getContent());
            shareInfo.setShareId(community.getCommunity_id());
            shareInfo.setPageType("3");
            // Position 0 shares through WXShare and position 1 through WXTimeLineShare, and any
            // other position does nothing.
            switch (position) {
              case 0:
                new WXShare(YZQLinkPartDetailActivity.this, "露墨圈-荣誉墙分享详情").shareWebpage(shareInfo);
                break;
              case 1:
                new WXTimeLineShare(YZQLinkPartDetailActivity.this, "露墨圈-荣誉墙分享详情").shareWebpage(shareInfo);
                break;
              default:
                break;
            }
          }

          @Override
          public void onItemDelete(int position, View view) {
            DialogUtils.showConfirmDialog(YZQLinkPartDetailActivity.this, new DialogUtils.ConfirmCallback() {
              @Override
              public void onConfirm(DialogInterface dialog, int which) {
                // With no network the confirm dialog stays open and only a toast is shown, so the
                // dialog is dismissed only after the delete request has been started.
                if (YZApplication.getInstance().isNetworkAvailable(YZQLinkPartDetailActivity.this)) {
                  deleteHonor(community.getHonor_id());
                  dialog.dismiss();
                } else {
                  ToastUtils.show(R.string.net_error_no_net);
                }
              }
            });
          }
        });
      }
    });
  }

  /**
   * Fills the shared headers2 map with the token, the honor id and the app version. It then sends
   * that map both encrypted as "param" and as the input of "sign". Both maps are cleared first so
   * fields from an earlier request do not carry over. Every response path hides the loading
   * indicator.
   */
  public void deleteHonor(String honorId) {
    showLoading();
    headers2.clear();
    headers2.put("token", YZApplication.getInstance().getToken());
    headers2.put("honor_id", honorId);
    headers2.put("vcode", CommonUtils.getVersionName(this));
    params2.clear();
    params2.put("param", SignUtil.encryptParams(headers2));
    params2.put("sign", SignUtil.buildSign(headers2));

    postRequestWithListener(ApiUrls.getInstance().deleteHonorUrl, params2,
      new JsonResponseHandler<String>(this, String.class) {
        @Override
        protected void onSuccess(String result) {
          hideLoading();
          ToastUtils.show("删除成功");
          Intent intent = new Intent();
          Bundle bundle = new Bundle();
          // The caller receives the post's index and type 1 under "new_community".
          bundle.putInt("index", index);
          bundle.putInt("type", 1);
          intent.putExtra("new_community", bundle);
          setResult(RESULT_OK, intent);
          finish();
        }

        @Override
        protected void onFailure(String error) {
          hideLoading();
          ToastUtils.show("删除失败");
        }

        @Override
        protected void onSuccess(ArrayList<String> arrayList) {

        }

        @Override
        protected void onMsg(String msg, String code) {
          // Messages from the server are shown to the user as they are.
          hideLoading();
          ToastUtils.show(msg);
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          hideLoading();
          ToastUtils.show(R.string.net_no);
        }
      });
  }

  @Override
  protected void setupViews() {
    super.setupViews();
    // setupWebView and every lifecycle hook dereference webView, so this lookup has to run before
    // onCreate calls setupWebView.
    webView = (WebView) findViewById(R.id.and_webview);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // 通过反射调用WebView的onPause
    try {
      // The call goes through reflection, and any failure is printed and swallowed so the
      // activity's own pause still completes.
      webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 通过反射调用WebView的onResume
    try {
      // Same reflective pattern as onPause, and a failure here does not stop the resume.
      webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDestroy() {
    // The WebView is destroyed before super.onDestroy() runs.
    webView.destroy();
    super.onDestroy();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void setupWebView(String url) {
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebChromeClient(new WebChromeClient());
    webView.requestFocus();
    webView.loadUrl(url);
    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    /*
     * 添加WebViewClient使网页在app内部打开而不调用浏览器
     */
    webView.setWebViewClient(new HybridWebViewClient());
  }

  private class HybridWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Every link tapped inside the page loads in this WebView with a loading indicator, and
      // returning true tells WebView the app has handled it.
      showLoading();
      view.loadUrl(url);
      Logger.log("cangoback: " + webView.canGoBack());
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Starting a load while offline goes straight to the error view and hides the loader shown
      // for the navigation.
      if (!YZApplication.getInstance().isNetworkAvailable(YZQLinkPartDetailActivity.this)) {
        hideLoading();
        showLoadError();
      }
      Logger.log("start url: " + webView.getUrl());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      webView.getUrl();
      // A finished load does not mean it succeeded, so network availability decides between the
      // content and the error view, and the loader is hidden either way.
      if (YZApplication.getInstance().isNetworkAvailable(YZQLinkPartDetailActivity.this)) {
        showContent();
      } else {
        showLoadError();
      }
      hideLoading();
      Logger.log("finish  url: " + webView.getUrl());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Errors get the default handling, and the error view is driven by the network checks in
      // onPageStarted and onPageFinished.
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }

  private void showLoadError() {
    // Retry reloads whatever URL the WebView currently holds, which after a navigation can differ
    // from the first URL loaded. With no network it only shows a toast.
    showErrorWithIds(titleBarIds, new ViewClickListener() {
      @Override
      public void onRetryClick(View v) {
        if (YZApplication.getInstance().isNetworkAvailable(YZQLinkPartDetailActivity.this)) {
          if (YZApplication.getInstance().isNetworkAvailable(YZQLinkPartDetailActivity.this)) {
            currentUrl = webView.getUrl();
            Logger.log("url: " + currentUrl);
            webView.loadUrl(currentUrl);
          }
        } else {
          ToastUtils.show(R.string.net_no);
        }
      }
    });
  }


}
