/*
 * A static helper around one progress dialog shared by all callers, who pair show with dismiss.
 * The Context last passed to show stays referenced until another one replaces it.
 */
package com.gardano.yzw.groupchat;

import android.content.Context;

import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;

public class ProgressDialogHelper {

    /**
     * A single shared dialog. It is rebuilt whenever show is called with a different context.
     */
    private static MaterialDialog progressDialog;
    private static Context dialogContext;

    public static void show(Context context) {
        // The test is reference identity, so two instances of the same Activity class still get
        // separate dialogs.
        if (progressDialog == null || dialogContext != context) {
            progressDialog = new MaterialDialog.Builder(context)
                    .progress(true, 100).build();
            dialogContext = context;
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismiss() {
        // hide keeps the dialog object, so a later show with the same context reuses it. Before
        // any show this does nothing.
        if (progressDialog != null)
            progressDialog.hide();
    }
}
