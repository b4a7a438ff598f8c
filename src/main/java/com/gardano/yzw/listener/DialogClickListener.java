/*
 * Callback for a dialog click, given the dialog and a position.
 */
package com.gardano.yzw.listener;

import android.content.DialogInterface;

/**
 * @description：对话框点击事件接口
 */
public interface DialogClickListener {
    void onDialogClick(DialogInterface dialog, int position);
}
