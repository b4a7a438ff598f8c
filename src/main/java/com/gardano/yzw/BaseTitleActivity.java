/*
 * Base activity that places every subclass layout under a shared title bar. It offers helpers for
 * the title, the right-side text, icon and red dot, and the login prompts. onCreate installs the
 * wrapper layout and looks up the title views, so the other methods need it to have run first.
 * Subclass layouts go through the overridden setContentView into the wrapper's content frame
 * instead of replacing it. Destroying any such activity starts MyService.
 */
package com.gardano.yzw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.app.YZApplication;
import com.gardano.yzw.ui.activity.MainActivity;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;

import org.ralrefen.library.BaseActivity;

/**
 * 支持自定义标题的base，需要使用标题的，请继承此类
 * 
 */
public class BaseTitleActivity extends BaseActivity {

	/** 标题 */
	private TextView mTitleText, mSubtitleText, mRightText;
	/** 标题右侧布局 */

	private LinearLayout mRiRight;
	/** 标题右侧图标 */
	private ImageView mIvRight, mIvRightDian;
	/** 自定义的标题栏 */
	private ActionBar mActionBar;

	/**
	 * Only one login-expired dialog is kept per activity, so repeated calls show the same instance
	 * instead of stacking new ones.
	 */
	private AlertDialog loginDialog = null;
	private YZApplication yzapp;
	
	/**
	 * 获取自定义ActionBar 操作ActionBar请访问此方法，不要直接访问{@link #getActionBar()}
	 * 
	 * @return 自定义的ActionBar
	 */
	public ActionBar getSupportActionBar() {
		// Created on first use and then reused; onCreate calls this, so hideActionBar can use the
		// field directly.
		if (mActionBar == null) {
			mActionBar = new ActionBar(BaseTitleActivity.this);
		}
		return mActionBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The wrapper must be set through super, because this class's setContentView only adds
		// views into the wrapper's frame and needs that frame to exist.
		super.setContentView(R.layout.wrap_content);
		getSupportActionBar();
		mTitleText = (TextView) findViewById(R.id.ab_tv_center);
		mSubtitleText = (TextView) findViewById(R.id.ab_tv_center_small);
		mRightText = (TextView) findViewById(R.id.ab_rl_right_text);
		// Starts with the title the Activity class reports, by default the activity's label.
		mTitleText.setText(super.getTitle());
		mRiRight = (LinearLayout) findViewById(R.id.ab_rl_right);
		mIvRight = (ImageView) findViewById(R.id.ab_rl_right_iv);
		mIvRightDian = (ImageView) findViewById(R.id.ab_rl_right_iv_dian);
		
		yzapp=YZApplication.getInstance();
	}

	@Override
	protected void initView() {}

	/**
	 * 将布局填充到带标题栏的内容容器中
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Subclasses call this after super.onCreate. The inflated child fills the frame, and
		// calling it twice stacks both layouts there.
		FrameLayout parent = (FrameLayout) findViewById(R.id.wrap_content);
		View child = getLayoutInflater().inflate(layoutResID, null);
		parent.addView(child, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 让app不识别app内部字体大小,不缩放
	 */
	public Resources getResources() {
		// Each call resets the shared configuration to defaults, so fontScale is 1 and text keeps
		// its size whatever the system font setting.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	protected void uploadNewApp() {
		
		if (yzapp.isLogin()) {
			
			String userid = yzapp.getLoggedInUser().getUser_id();
			
		}
		
	}

	public void setSubTitleVisible() {
		mSubtitleText.setVisibility(View.VISIBLE);
	}

	/**
	 * 改变ActionBarBG颜色
	 */
	protected void setActionBg() {
		// Turns the bar white and hides the back button, then darkens the title so it stays
		// readable on white.
		findViewById(R.id.action_bar)
				.setBackgroundColor(
						getResources().getColor(android.R.color.white));
		findViewById(R.id.ab_iv_back).setVisibility(View.GONE);
		mTitleText.setTextColor(getResources().getColor(R.color.font_black));
	}

	/**
	 * 设置title
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitleText.setText(title);
	}

	protected void updata() {

	}

	@Override
	public void setTitle(int titleId) {
		mTitleText.setText(titleId);
	}

	// 标题右侧的控件相关
	/*********************************************/

	/**
	 * 给标题头右侧加文字字符串，并显示标题头右侧控件
	 * 
	 * @param title
	 */
	public void setTitleRight(CharSequence title) {
		// Text mode hides both the icon and the red dot, so only the text shows.
		mRiRight.setVisibility(View.VISIBLE);
		mRightText.setVisibility(View.VISIBLE);
		mIvRight.setVisibility(View.GONE);
		mIvRightDian.setVisibility(View.GONE);
		mRightText.setText(title);// 设置标题头右侧文本字符
	}

	/**
	 * 给标题右侧设置点击按钮动作
	 * 
	 * @param title
	 * @param listener
	 */
	public void setTitleRightClick(CharSequence title,
			View.OnClickListener listener) {
		mRiRight.setVisibility(View.VISIBLE);
		mRightText.setVisibility(View.VISIBLE);
		mIvRight.setVisibility(View.GONE);
		mIvRightDian.setVisibility(View.GONE);
		mRightText.setText(title);
		// The listener goes on the text view only, so taps elsewhere in the right area do nothing.
		mRightText.setOnClickListener(listener);
	}

	protected void setTitleRightClick(int rightId, View.OnClickListener listener) {
		mRiRight.setVisibility(View.VISIBLE);
		mRightText.setVisibility(View.VISIBLE);
		mIvRight.setVisibility(View.GONE);
		mIvRightDian.setVisibility(View.GONE);
		mRightText.setText(rightId);
		mRightText.setOnClickListener(listener);
	}

	/**
	 * 隐藏右侧控件
	 */
	protected void hideTitleRight() {
		mRiRight.setVisibility(View.GONE);
	}

	protected void hideActionBar() {
		mActionBar.hideActionBar();
	}

	/**
	 * 设置提示为红点
	 * 
	 * @param listener
	 */
	public void setTitleRightImageDianClick(View.OnClickListener listener) {


		// Only the dot is made visible. The right-side container must already be shown, for
		// example by setTitleRight or setTitleRightImageResource, or the dot stays hidden.
		mIvRightDian.setVisibility(View.VISIBLE);
		mIvRightDian.setOnClickListener(listener);
	}

	/**
	 * 设置标题头右侧控件为一个可以点击的图标
	 * 
	 * @param resId
	 * @param listener
	 */
	public void setTitleRightImageClick(int resId, View.OnClickListener listener) {
		setTitleRightImageResource(resId);
		mIvRight.setOnClickListener(listener);
	}

	/**
	 * 给标题头右侧加一个图标
	 * 
	 * @param resId
	 */
	public void setTitleRightImageResource(int resId) {
		mRiRight.setVisibility(View.VISIBLE);
		// Icon mode hides the text but leaves the dot's visibility unchanged.
		mRightText.setVisibility(View.GONE);
		mIvRight.setVisibility(View.VISIBLE);
		mIvRight.setImageResource(resId);
	}

	protected void setImageWidth(ImageView cursorImg) {
		// 设置动画条宽度
		ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(
				cursorImg.getLayoutParams());
		// Fixed pixel margins are copied into the new LinearLayout params. The width is a third of
		// the screen, so a 1080-pixel screen gives 360.
		margin9.setMargins(400, 10, 0, 0);
		LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(
				margin9);
		layoutParams9.width = getWindowWidth() / 3;
		cursorImg.setLayoutParams(layoutParams9);
	}

	private int getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}

	// 设置最后更新
	protected CharSequence getTimeLable() {
		// Formats the current moment with abbreviated date and time for a last-updated label.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		return label;
	}

	// 点赞 评论
	public void callBackComment(int nPos, YZQCommunity community,
			YZQComment comment) {
		
	}

	// 赞回调
	public void updateCommunity() {

	}

	protected void onDestroy() {
		super.onDestroy();
		// Every destroyed subclass activity starts MyService again; if it is already running, it
		// just gets another start command.
		Intent outintent = new Intent(BaseTitleActivity.this, MyService.class);
		startService(outintent);
	}

	protected void showLoginDialog() {
		
		// Reuses the existing dialog if there is one, showing it only when it is not already
		// visible.
		if (loginDialog != null) {
			
			if (!loginDialog.isShowing()) {
				loginDialog.show();
			}
			
		}else{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您的账户已失效，请重新登录！");
			
			builder.setNegativeButton("否",
					new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
							// Clears the stored user, returns to MainActivity and closes this
							// screen.
							YZApplication.getInstance().updateUser(null);
							openActivity(MainActivity.class);
							finish();
							
						}
						
					});
			builder.setPositiveButton("是",
					new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// Opens login while leaving this activity on the back stack.
							openActivity(LoginActivity.class);
						}
						
					});
			
			loginDialog = builder.create();
			loginDialog.setCanceledOnTouchOutside(false);
			// Back and outside taps cannot dismiss it, and the key listener swallows the search
			// key, so only the two buttons close the dialog.
			loginDialog.setCancelable(false);
			loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == android.view.KeyEvent.KEYCODE_SEARCH){
				        return true;
				    }else{
				        return false; //默认返回 false
				    }
				}
			});
			loginDialog.show();
			
		}
	}

	protected void showUnLoginDialog() {
		
		// Unlike showLoginDialog, this builds a new cancelable dialog on each call, so repeated
		// calls can stack prompts.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("未登录，请先登录");
		builder.setNegativeButton("否",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining clears the stored user but keeps this activity open.
						YZApplication.getInstance().updateUser(null);
					}
				});
		builder.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openActivity(LoginActivity.class);
					}
				}).show();
		
	}

	protected void showLoginFailureToast() {
		// Shows the expired-account message and logs the user out, with no dialog.
		ToastUtils.show("您的账户已失效，请重新登录！");
		YZApplication.getInstance().updateUser(null);
	}

}
