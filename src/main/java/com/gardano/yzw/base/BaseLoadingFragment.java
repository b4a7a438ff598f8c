/*
 * Fragment base that adds a blocking loading dialog and helpers that switch a caller-supplied
 * ProgressLayout between loading, content, error and empty states. onCreate loads the empty and
 * error icons and pre-builds a dialog; showLoadingDialog then builds and shows a fresh dialog on
 * each call, and dismissLoadingDialog clears both dialog fields so the next show starts from a new
 * builder. Every layout helper does nothing when the layout is null, and the error-state helpers
 * forward a button click to ViewClickListener.onRetryClick when a listener is given.
 */
package com.gardano.yzw.base;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.gardano.app.R;
import com.gardano.yzw.listener.ViewClickListener;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BaseLoadingFragment extends  BaseNetworkFragment {

    protected MaterialDialog.Builder dialogBuilder;
    protected MaterialDialog loadingDialog;

    /**
     * Set once in onCreate and reused by the empty and error helpers below; both stay null if a
     * helper runs before onCreate.
     */
    Drawable emptyIcon, errorIcon;

    /**
     * TreeMap keeps entries ordered by key, so iterating gives a stable alphabetical order.
     */
    protected Map<String, String> params = new TreeMap<String, String>();
    protected Map<String, String> headers = new TreeMap<String, String>();

    @Override
    protected void initView(View view) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, when the fragment is attached to its activity, because
        // loadDrawables needs getResources.
        loadDrawables();
        // Dismisses and forgets a dialog that is still showing before the new one is built.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        createDialog(dialogBuilder);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds a progress-style dialog from a fresh builder bound to the host activity and stores it
     * in loadingDialog without showing it; dialogBuilder is left as it was.
     */
    private void createDialog(MaterialDialog.Builder builder) {
        MaterialDialog.Builder loadingBuilder = new MaterialDialog.Builder(getActivity());
        loadingBuilder.progress(true, 100);
        loadingDialog = loadingBuilder.build();
    }


    /**
     * Either null check rebuilds both builder and dialog, and right after onCreate dialogBuilder
     * is still null, so the first call creates it. A showing dialog is dismissed and a new one is
     * built from dialogBuilder on every call, so repeated calls leave only the newest one on
     * screen.
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null){
            dialogBuilder = new MaterialDialog.Builder(getActivity());
            dialogBuilder.progress(true, 100);
            loadingDialog = dialogBuilder.build();
        }
        if (dialogBuilder == null) {
            dialogBuilder = new MaterialDialog.Builder(getActivity());
            dialogBuilder.progress(true, 100);
            loadingDialog = dialogBuilder.build();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = dialogBuilder.build();
        // Touches outside the dialog do not close it; the key listener returns false, so key
        // presses, back included, keep their default handling.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        // Both fields are cleared even when nothing was showing, so the next showLoadingDialog
        // starts from a new builder and dialog.
        loadingDialog = null;
        dialogBuilder = null;

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void loadDrawables() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            emptyIcon = getResources().getDrawable(R.drawable.common_empty_icon, null);
            errorIcon = getResources().getDrawable(R.drawable.common_err_icon, null);
        } else {
            emptyIcon = getResources().getDrawable(R.drawable.common_empty_icon);
            errorIcon = getResources().getDrawable(R.drawable.common_err_icon);
        }
    }

    /**
     * Makes the layout visible, then switches it to its loading state.
     */
    protected void showProgressLayout(ProgressLayout progressLayout, List<Integer> ids) {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.showLoading();
        }
    }

    /**
     * A null or empty ids list calls the no-argument showContent; only a non-empty list is handed
     * to showContent(ids).
     */
    protected void updateLayout(ProgressLayout progressLayout, List<Integer> ids) {
        if (progressLayout != null) {
            if (ids != null) {
                if (ids.size() == 0) {
                    progressLayout.showContent();
                } else {
                    progressLayout.showContent(ids);
                }
            } else {
                progressLayout.showContent();
            }
        }
    }

    /**
     * Shows the error icon with fixed message and button texts; the click is ignored when listener
     * is null.
     */
    protected void showErrorLayout(ProgressLayout progressLayout, List<Integer> ids, final ViewClickListener listener) {
        if (progressLayout != null) {
            progressLayout.showError(errorIcon, "系统故障，请点击", "重试", "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onRetryClick(v);
                }
            }, ids);
        }
    }

    protected void showEmptyLayout(String label, String bText, ProgressLayout progressLayout, List<Integer> ids) {
        if (progressLayout != null) {
            progressLayout.showEmpty(emptyIcon, label, bText, ids);
        }
    }

    /**
     * Uses the error state with the empty icon and blank button texts, so an empty page still
     * reports clicks through onRetryClick.
     */
    protected void showEmptyLayoutWithAction(String label, ProgressLayout progressLayout, List<Integer> ids, final ViewClickListener listener) {
        if (progressLayout != null) {
            progressLayout.showError(emptyIcon, label, "", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onRetryClick(v);
                }
            }, ids);
        }
    }

    /**
     * Appends to label the same fixed suffix that ends the default error message, then shows it
     * with the empty icon and the fixed button texts.
     */
    protected void showErrorLayoutWithTip(String label, ProgressLayout progressLayout, List<Integer> ids, final ViewClickListener listener) {
        if (progressLayout != null) {
            progressLayout.showError(emptyIcon, label + "，请点击", "重试", "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onRetryClick(v);
                }
            }, ids);
        }
    }
}
