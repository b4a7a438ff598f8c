/*
 * Stand-in for JsBridge's CallBackFunction (lzyzsd JsBridge, not served): answers the web page's
 * call with data.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
