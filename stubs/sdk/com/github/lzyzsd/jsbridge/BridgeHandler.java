/*
 * Stand-in for JsBridge's BridgeHandler (lzyzsd JsBridge, not served): the app's code for one named
 * call from the web page; function answers the page.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
