/*
 * Stand-in for the NetEase IM SDK's InvocationFuture: the pending outcome of a call to the IM
 * service; the callback set on it gets the outcome.
 */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
