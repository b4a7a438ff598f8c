/*
 * Stand-in for JsBridge's BridgeWebViewClient (lzyzsd JsBridge, not served): the WebViewClient the
 * app's pages extend. The bridge itself lives in BridgeWebView, so this only keeps its view.
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
