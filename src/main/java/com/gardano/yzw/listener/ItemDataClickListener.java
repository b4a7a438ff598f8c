package com.gardano.yzw.listener;

import android.view.View;

/**
 * @name: ItemDataClickListener
 * @description:带数据类型的RecyclerView Item 事件监听接口
 */
public interface ItemDataClickListener<T> {
    /**
     * Passes the item's data together with its view and position, so the listener doesn't look the
     * data up again.
     */
    void onItemDataClick(View view, T data, int position);
}
