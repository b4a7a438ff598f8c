/*
 * Stand-in for JsBridge's BridgeWebView (lzyzsd JsBridge, not served): a WebView that keeps the
 * app's handlers by name. The page calls one through the JavaScript object "AndroidBridge":
 *   AndroidBridge.send(handlerName, data, callbackId)
 * The message is dispatched on the main thread to the handler registered under handlerName with
 * data; when the handler answers through its CallBackFunction, the page's
 * window.onBridgeAnswer(callbackId, answer) is called (callbackId null: no answer is wanted).
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    public static final String JS_OBJECT = "AndroidBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageChannel(), JS_OBJECT);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    private void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                if (callbackId != null) {
                    evaluateJavascript("window.onBridgeAnswer && window.onBridgeAnswer("
                            + JSONObject.quote(callbackId) + ", " + JSONObject.quote(answer) + ");", null);
                }
            }
        });
    }

    /** The object the page sees as AndroidBridge; the page calls it off the main thread. */
    private class PageChannel {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}
