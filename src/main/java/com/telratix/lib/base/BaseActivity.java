/*
 * Abstract base activity that fixes portrait orientation, hides the action bar and keeps itself in
 * ActivityStackManager from onCreate until onDestroy. It also owns one modal, indeterminate
 * loading dialog. Subclasses call showLoading and hideLoading around their work. showLoading
 * replaces any dialog already showing with a newly built one, and hideLoading drops both the
 * dialog and its builder.
 */
package com.telratix.lib.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.telratix.lib.AppResources;
import com.telratix.lib.util.ActivityStackManager;
import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;

/**
 * 
 * @Description: Basic Activity
 */
public abstract class BaseActivity extends AppCompatActivity {

	protected FragmentManager fragmentManager;

	// 加载dialog
	protected MaterialDialog loadingDialog;
	// 加载dialog Builder
	protected MaterialDialog.Builder dialogBuilder;
	
	// 设置视图控件 !不用
	protected abstract void setupViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// getSupportActionBar returns null when the theme has no action bar, so subclasses need a
		// theme that provides one.
		getSupportActionBar().hide();
		
		fragmentManager = getSupportFragmentManager();

		// 加入Activity栈
		ActivityStackManager.addActivity(this);
		// 消除加载dialog
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
			
		// Assigning the parameter inside buildLoadingDialog does not touch the dialogBuilder
		// field. The field stays null, so the first showLoading builds its own builder.
		buildLoadingDialog(dialogBuilder);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        //动画效果
		overridePendingTransition(AppResources.AnimRes.slide_in_left, AppResources.AnimRes.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.removeActivity(this);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		// Resources are updated with a default configuration on every call, so settings such as
		// font scale fall back to their defaults.
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	/**
	 * 加载dialog
	 * @param aBuilder
	 */
	private void buildLoadingDialog(MaterialDialog.Builder aBuilder) {
		aBuilder = new MaterialDialog.Builder(this);
		aBuilder.progress(true, 100);
		loadingDialog = aBuilder.build();
	}

	/**
	 * 显示Loading dialog
	 */
	protected void showLoading() {

		
		if (loadingDialog == null) {
			dialogBuilder = new MaterialDialog.Builder(this);
			dialogBuilder.progress(true, 100);
			loadingDialog = dialogBuilder.build();
		}
		
		if (dialogBuilder == null) {
			dialogBuilder = new MaterialDialog.Builder(this);
			dialogBuilder.progress(true, 100);
			loadingDialog = dialogBuilder.build();
		}
		
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Rebuilt on every call, so each show uses a fresh dialog instance.
		loadingDialog = dialogBuilder.build();

		// Outside touches do not dismiss the dialog. The key listener returns false, so key events
		// still get the dialog's default handling.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		
		loadingDialog.show();
	}
	
	/**
	 * 隐藏loading
	 */
	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		
		// Clearing both fields makes the next showLoading rebuild the builder and the dialog.
		loadingDialog = null;
		dialogBuilder = null;
	}
	
}
