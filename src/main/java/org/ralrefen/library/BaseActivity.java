package org.ralrefen.library;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

/**
 * Base of the older screens: keeps the support fragment manager, holds at most one progress
 * dialog (as BaseFragment does) and starts other screens through openActivity. Subclasses bind
 * their views in initView, which they call themselves once their layout is set.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected FragmentManager mFragmentManager;

	private ProgressDialog progressDialog;

	protected abstract void initView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
	}

	/**
	 * Any dialog already held is cancelled first, so only one is ever tracked.
	 */
	protected void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(this);
		Drawable drawable = getResources().getDrawable(R.drawable.loading_animation);
		progressDialog.setIndeterminateDrawable(drawable);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getResources().getString(R.string.progress_dialog_text));
		showYiziDialog(progressDialog);
	}

	/**
	 * Does nothing when no dialog is held, and always clears the field.
	 */
	protected void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/**
	 * The bundle, when given, becomes the extras of the intent.
	 */
	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/*
	 * 弹出屏蔽外界事件的对话框
	 */
	private static void showYiziDialog(Dialog dialog) {
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}
}
