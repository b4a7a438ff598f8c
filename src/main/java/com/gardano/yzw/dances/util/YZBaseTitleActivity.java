/*
 * Base activity that wraps every screen in a shared layout with a title bar and inserts the
 * subclass's own layout into a frame inside it. onCreate installs the wrapper and wires the bar
 * views. A subclass's setContentView call then adds its layout and runs initView, and the
 * protected helpers set the title, subtitle and right-side buttons or hide parts of the bar. It
 * also offers dialogs and a toast that send the user to login or clear the stored user.
 */
package com.gardano.yzw.dances.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.telratix.lib.util.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

public class YZBaseTitleActivity extends YZBaseActivity {
	private LinearLayout mabRightLayout;
	private TextView mabtvTitle;
	private TextView mabtvSubtitle;
	private TextView mabtvRight;
	private ImageView mabivBack;
	private ImageView mabivRight1;
	private ImageView mabivRight2;
	/**
	 * Both maps are TreeMaps, so iteration follows key order; they start empty and are left for
	 * subclasses to fill.
	 */
	protected Map<String, String> params  = new TreeMap<>(); 
	protected Map<String, String> map  = new TreeMap<>(); 
	/**
	 * Created on the first showLoginDialog call and reused after that.
	 */
	private  AlertDialog alertDialog ;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The super call is required here: this class's own setContentView looks for the frame
		// inside the wrapper, so the wrapper must already be installed.
		super.setContentView(R.layout.yz_wrap_content);
		initviews();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Subclasses must call this after super.onCreate, because the frame exists only once the
		// wrapper layout is set.
		FrameLayout layout = (FrameLayout) findViewById(R.id.yzwc_wrap_content);
		View view = getLayoutInflater().inflate(layoutResID, null);
		layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// initView runs right after the subclass layout is added, so subclasses can look up their
		// own views inside it.
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
	}

	private void initviews() {
		mabRightLayout = (LinearLayout) findViewById(R.id.yzab_ll_right);
		mabtvTitle = (TextView) findViewById(R.id.yzab_tv_title);
		mabtvSubtitle = (TextView) findViewById(R.id.yzab_tv_subtitle);
		mabtvRight = (TextView) findViewById(R.id.yzab_rl_right_text);
		mabivBack = (ImageView) findViewById(R.id.yzab_iv_back);
		mabivRight1 = (ImageView) findViewById(R.id.yzab_rl_right_iv_one);
		mabivRight2 = (ImageView) findViewById(R.id.yzab_rl_right_iv_two);

		mabivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				finish();
			}
		});
	}

	/**
	 * 隐藏ActionBar
	 */
	protected void hideActionBar() {
		this.findViewById(R.id.yzwc_actionbar).setVisibility(View.GONE);
	}

	/**
	 * 显示ActionBar
	 */
	protected void showActionBar() {
		this.findViewById(R.id.yzwc_actionbar).setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题并隐藏副标题
	 * 
	 * @param title
	 */
	protected void setTitle(String title) {
		mabtvTitle.setText(title);
		// Call setSubtitle after setTitle, because this hides the subtitle again.
		mabtvSubtitle.setVisibility(View.GONE);
	}

	/**
	 * 设置并显示副标题
	 * 
	 * @param subTitle
	 */
	protected void setSubtitle(String subTitle) {
		mabtvSubtitle.setVisibility(View.VISIBLE);
		mabtvSubtitle.setText(subTitle);
	}
	/**
	 * 设置标题右侧按钮
	 * @param resid 资源id
	 * @param l 按钮点击事件
	 */
	protected void setRightiv1Click(int resid, View.OnClickListener l) {
		// The right container is made visible too, since hideActionbarRight may have hidden it.
		mabRightLayout.setVisibility(View.VISIBLE);
		mabivRight1.setVisibility(View.VISIBLE);
		mabivRight1.setBackgroundResource(resid);
		mabivRight1.setOnClickListener(l);
	}
	/**
	 * 隐藏标题右侧按钮
	 */
	protected void hideActionbarRight() {
		mabRightLayout.setVisibility(View.GONE);
	}
	/**
	 * 隐藏标题左侧按钮
	 */
	
	protected void hideActionbarLeft() {
		mabivBack.setVisibility(View.GONE);
	}
	/**
	 * 设置标题右侧第二个按钮
	 * @param resid 资源id
	 * @param l 按钮点击事件
	 */
	protected void setRightiv2Click(int resid, View.OnClickListener l) {
		mabRightLayout.setVisibility(View.VISIBLE);
		mabivRight2.setVisibility(View.VISIBLE);
		mabivRight2.setBackgroundResource(resid);
		mabivRight2.setOnClickListener(l);
	}
	/**
	 * 设置标题右侧文字按钮
	 * @param name 文字
	 * @param l 按钮点击事件
	 */
	protected void setRighttvClick(String name,View.OnClickListener l) {
		mabRightLayout.setVisibility(View.VISIBLE);
		mabtvRight.setVisibility(View.VISIBLE);
		mabtvRight.setText(name);
		mabtvRight.setOnClickListener(l);
	}
	
	/** 登录弹窗 */
	protected void showLoginDialog() {
		// Only one login dialog exists per activity; a repeat call shows it again if it is hidden
		// instead of stacking a new one.
		if(alertDialog != null){
			if(!alertDialog.isShowing()){
				alertDialog.show();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("用户信息验证失败，请重新登录！");
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining clears the stored user.
					YZApplication.getInstance().updateUser(null);
				}
			});
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openActivity(LoginActivity.class);
				}
			});
			alertDialog = builder.create();
			// The dialog can't be dismissed by touch or the back key, and the search key is
			// swallowed, so the user must pick a button.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}

					return false;
				}
			});
			alertDialog.show();
		}
	}

	/** 未登录弹窗 */
	protected void showUnLoginDialog() {
		// Unlike the login dialog, a new dialog is built and shown on every call, and it stays
		// cancelable.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("未登录，请先登录");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				YZApplication.getInstance().updateUser(null);
				// Declining clears the user and returns to the main screen.
				openActivity(MainActivity.class);
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openActivity(LoginActivity.class);
			}
		}).show();
	}

	/** 登录失效提示框 */
	protected void showLoginFailureToast() {
		ToastUtils.show("您的账户已失效，请重新登录！");
		//修改User
		YZApplication.getInstance().updateUser(null);
	}
}
