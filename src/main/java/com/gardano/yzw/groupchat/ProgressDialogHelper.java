package com.gardano.yzw.groupchat;

import android.content.Context;

import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;

public class ProgressDialogHelper {

    /**
     * A single shared dialog. The context of the first show call is reused by every later call.
     */
    private static MaterialDialog progressDialog;

    public static void show(Context context) {
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(context)
                    .progress(true, 100).build();
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismiss() {
        // hide keeps the dialog alive so the next show can reuse it.
        if (progressDialog != null)
            progressDialog.hide();
    }
}
