/*
 * Base fragment that holds at most one blocking, indeterminate progress dialog. Each show call
 * cancels any previous dialog and builds a new one. The dialog is cleared by dismissDialog() or by
 * the stop, destroy-view and destroy callbacks. getRefreshTime formats the current moment as an
 * abbreviated date and time.
 */
package org.ralrefen.library;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.KeyEvent;

public class BaseFragment extends Fragment {

	/**
	 * Null whenever no dialog is tracked, and every path that cancels or dismisses the dialog
	 * resets it to null.
	 */
	private ProgressDialog progressDialog;
	
	protected void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(getActivity());
		Drawable drawable = getResources().getDrawable(R.drawable.loading_animation);
		progressDialog.setIndeterminateDrawable(drawable);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getResources().getString(R.string.progress_dialog_text));
		// The setCancelable(true) above is overridden here with false, so the back key cannot
		// close the dialog; only dismissDialog or a lifecycle callback can.
		showYiziDialog(progressDialog);
	}
	
	protected void showProgressDialog(String title, String message) {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(getActivity());
		Drawable drawable = getResources().getDrawable(R.drawable.loading_animation);
		progressDialog.setIndeterminateDrawable(drawable);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		showYiziDialog(progressDialog);
	}
	
	protected void dismissDialog() {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		// Cleared so the next show call does not try to cancel a dialog that is already gone.
		progressDialog = null;
	}
	
	protected void showProgressDialog(int titleRes, String message) {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(getActivity());
		Drawable drawable = getResources().getDrawable(R.drawable.loading_animation);
		progressDialog.setIndeterminateDrawable(drawable);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setTitle(titleRes);
		progressDialog.setMessage(message);
		showYiziDialog(progressDialog);
	}
	
    protected String getRefreshTime() {
		return DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_ALL);
	}
    
    /*
     * 弹出屏蔽外界事件的对话框
     */
    private static void showYiziDialog(Dialog dialog) {
		// Together with non-cancelable, outside taps are ignored and the dialog blocks interaction
		// until code dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Consumes the search key so it cannot start a search over the dialog, while every
				// other key goes through normal handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else
					return false;
			}
		});
		dialog.show();
	}
    
    public void onStop() {
		super.onStop();
		// The field is nulled even when the dialog is not showing, so a later show starts fresh.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		progressDialog = null;
	}
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		progressDialog = null;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		progressDialog = null;
    }
    
}
