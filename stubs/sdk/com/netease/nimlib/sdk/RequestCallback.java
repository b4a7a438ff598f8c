/*
 * Stand-in for the NetEase IM SDK's RequestCallback: the outcome of a call to the IM service,
 * delivered on the main thread.
 */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {

    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
