/*
 * Shows a blocking dialog when the IM SDK reports that this account was kicked offline. On
 * confirmation it clears the stored account, token and user data and returns to MainActivity.
 * startObserving registers an online-status observer and opens the gate; stopObserving closes the
 * gate and unregisters that observer, so the two calls pair in that order. The dialog is built on
 * the Context given to startObserving, so that context must still be able to show a dialog when
 * the event arrives.
 */
package com.gardano.yzw.groupchat;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.gardano.app.YZApplication;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.util.IntentUtils;
import com.telratix.lib.widget.core.materialdialogs.DialogAction;
import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;

/**
 * 被踢下线提示
 */
public class KickoutObserver {

    /**
     * Only gates the dialog. stopObserving also unregisters the SDK observer.
     */
    private boolean observing = false;

    /**
     * Kept so stopObserving can hand the same instance back to the SDK to unregister it. It is
     * null before startObserving and after stopObserving.
     */
    private Observer<StatusCode> onlineStatusObserver;

    public void startObserving(final Context context) {
        observing = true;


        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver = new Observer<StatusCode>() {

            @Override
            public void onEvent(StatusCode status) {
                // Compares the numeric codes of the two statuses, and every status other than
                // KICKOUT is ignored.
                if (StatusCode.KICKOUT.getValue() == status.getValue()) {
                    showKickoutDialog(context);
                }
            }
        }, true /* 注册 */);
    }


    public void showKickoutDialog(final Context context) {
        // This also guards direct calls to this public method: nothing is shown unless
        // startObserving has run and stopObserving has not.
        if (observing) {

            MaterialDialog kickoutDialog = new MaterialDialog.Builder(context)
                    .positiveText("确定")
                    .content("您的启星账户在其他的设备上已登录，请退出重新登录")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            // Account and token in PrefsHelper and user data in YZApplication are
                            // all set to null before navigating, so nothing from the kicked
                            // session remains stored when MainActivity opens.
                            PrefsHelper.saveAccount(null);
                            PrefsHelper.saveToken(null);
                            YZApplication.getInstance().saveUser(null);
                            YZApplication.getInstance().saveUserPhone(null);

                            IntentUtils.startActivityFadeFinishClearTop(context, MainActivity.class, true);
                        }
                    })
                    .build();
            kickoutDialog.setCanceledOnTouchOutside(false);
            // Outside taps and the back key cannot dismiss it, so the only way out is the
            // clear-and-restart path of the positive button.
            kickoutDialog.setCancelable(false);
            kickoutDialog.show();
        }
    }

    public void stopObserving() {
        observing = false;
        if (onlineStatusObserver != null) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
            onlineStatusObserver = null;
        }
    }
}
