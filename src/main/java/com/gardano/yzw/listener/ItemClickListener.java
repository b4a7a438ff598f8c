/*
 * Callback for a RecyclerView item click, given its view and position.
 */
package com.gardano.yzw.listener;

import android.view.View;

/**
 * @description：RecyclerView 的事件监听接口
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
