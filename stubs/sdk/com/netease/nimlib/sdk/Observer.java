/*
 * Stand-in for the NetEase IM SDK's Observer: gets the events it was registered for, on the main
 * thread.
 */
package com.netease.nimlib.sdk;

public interface Observer<T> {

    void onEvent(T event);
}
