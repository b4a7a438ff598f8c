/*
 * Callback for a retry click, given the clicked view.
 */
package com.gardano.yzw.listener;

import android.view.View;

/**
 * @description：自定义view的监听事件接口
 */
public interface ViewClickListener {
    void onRetryClick(View view);
}
