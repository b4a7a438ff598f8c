/*
 * Shows a share dialog at the bottom of the screen, with a grid filled from the caller's adapter
 * and a cancel button. Tapping a grid item closes the dialog and then forwards the tap to the
 * callback, if one has been set. A new Dialog is built on every selectShareDialog call. The
 * callback is set separately through setShareDialogCallback and may be null.
 */
package com.gardano.yzw.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.ryq.DialogBottomGridViewAdapter;

/**
 * 分享方式弹窗
 *
 */
public class ShareDialogUtil {

    private Context mContext;

    private Dialog mDialog;

    private ShareDialogCallback mShareDialogCallback;

    public ShareDialogUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 提供给外面设置复写方法
     */
    public void selectShareDialog(DialogBottomGridViewAdapter adapter) {
        // Replaces mDialog on every call, so dismiss() acts only on the dialog that was created
        // most recently.
        mDialog = new Dialog(mContext, R.style.Dialog_Theme_Vertical);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_bottom, null);
        // The oversized minimum width makes the layout as wide as the dialog window allows.
        layout.setMinimumWidth(10000);
        // 取消
        TextView cancle = (TextView) layout.findViewById(R.id.db_tv_cancel);
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        GridView gridView = (GridView) layout.findViewById(R.id.db_gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismissing first means the callback runs after the dialog has started closing.
                dismiss();
                if (mShareDialogCallback != null) {
                    // The fourth argument is always the constant 10000L, not the row id l that the
                    // grid passes in.
                    mShareDialogCallback.shareDialogItemClick(adapterView, view, i, 10000L);
                }
            }
        });
        // 获得窗体对象
        Window w = mDialog.getWindow();
        // 获得窗体的属性
        WindowManager.LayoutParams lp = w.getAttributes();
        // With BOTTOM gravity, the negative y places the dialog against the bottom edge of the
        // screen.
        lp.x = 0;// 新位置X坐标
        lp.y = -1000;// 新位置Y坐标
        lp.gravity = Gravity.BOTTOM;
        // 通知dialog 位置改变了
        mDialog.onWindowAttributesChanged(lp);
        // 设置点击外围消散
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(layout);
        mDialog.show();
    }

    /**
     * Checks for null and for isShowing, so cancel or an item tap before the first show, or a
     * second dismiss, does nothing.
     */
    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public ShareDialogCallback getShareDialogCallback() {
        return mShareDialogCallback;
    }

    public void setShareDialogCallback(ShareDialogCallback shareDialogCallback) {
        this.mShareDialogCallback = shareDialogCallback;
    }

    /**
     * Receives the grid's adapter view, the tapped item view and its position when a share option
     * is picked.
     */
    public interface ShareDialogCallback {
        void shareDialogItemClick(AdapterView<?> adapterView, View view, int i, long l);
    }

}
