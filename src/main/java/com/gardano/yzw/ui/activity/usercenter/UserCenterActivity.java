/*
 * Shows the signed-in user's name and avatar, sends taps on each menu entry either to that entry's
 * screen or to LoginActivity, and keeps an unread-message badge on an icon. Each onStart reads the
 * cached user from YZApplication. With a user and a network, it posts a token request to refresh
 * that user. A success with a non-null user, a server message or a failure of that request each
 * post a second request for the message count. Without a user, it opens LoginActivity from a
 * background thread after a short delay. Hardware back and the title back button both go to
 * MainActivity, and onDestroy drops references, interrupts a pending login thread and cancels both
 * requests.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.model.MsgnumBean;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.honorwall.NewHonorwallHomeActivity;
import com.gardano.yzw.ui.fragment.usercenter.MyOrderActivity;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.NetworkUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.BadgeView;
import com.telratix.lib.widget.RoundImageView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人中心
 */
public class UserCenterActivity extends BaseTitleActivity implements
		View.OnClickListener {

	/**
	 * Assigned in setupViews together with nameView and iconView; onStart writes to avatarView and
	 * nameView, so setupViews must have run before onStart.
	 */
	private RoundImageView avatarView;
	private TextView nameView;
	private UserBean user;
	private LinearLayout noticeLayout;
	/**
	 * Set to null when the server reports a count of "0" and recreated on the next nonzero count,
	 * so code that touches it checks for null first.
	 */
	private BadgeView msgBadge;
	private ImageView iconView;
	/**
	 * Created in onStart when no user is cached and kept so a later onStart or onDestroy can
	 * interrupt it during its sleep, which skips the LoginActivity launch.
	 */
	private Thread loginThread;
	/**
	 * Leaf drawables placed left and right of the name only while a user is shown; their bounds
	 * are set once in onCreate.
	 */
	private Drawable leftDrawable;
	private Drawable rightDrawable;

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter);
		setTitleBarBackground(R.color.title_orange);
		setTitleRes(R.string.str_myyizi);
		setRightIcon(R.drawable.ic_setting, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtils.startActivitySlideRight(UserCenterActivity.this,SettingActivity.class);
            }
        });
		msgBadge = new BadgeView(UserCenterActivity.this);
		// The getDrawable overload that takes a theme exists only from Lollipop, so older devices
		// use the deprecated one; both branches then set the same bounds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			leftDrawable = getResources().getDrawable(
					R.drawable.ic_yezi_left_orange, null);
			rightDrawable = getResources().getDrawable(
					R.drawable.ic_yezi_right_orange, null);
			// setCompoundDrawables draws with whatever bounds the drawable already has, so each is
			// sized to its minimum width and height here; with the default empty bounds nothing
			// would show.
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
		} else {
			leftDrawable = getResources().getDrawable(
					R.drawable.ic_yezi_left_orange);
			rightDrawable = getResources().getDrawable(
					R.drawable.ic_yezi_right_orange);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
		}

		// The title back button does the same as the hardware back key in onKeyDown: a clear-top
		// start of MainActivity with a fade, passing true to the helper.
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.startActivityFadeFinishClearTop(
						UserCenterActivity.this, MainActivity.class, true);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is sent to MainActivity, and returning here skips super.onKeyDown, so the default
		// back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IntentUtils.startActivityFadeFinishClearTop(UserCenterActivity.this, MainActivity.class, true);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * activity被唤醒时，更新个人信息及消息数
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Read again on every start, so changes saved on other screens, such as a new name or
		// avatar, show when returning here.
		user = YZApplication.getInstance().getLoggedInUser();
		if (user != null) {
			// The name falls back to the decrypted phone only when it is null; an empty, non-null
			// name is shown as it is.
			nameView.setText(user.getName() != null ? user.getName() : SignUtil.decrypt(user.getPhone()));
			if (!TextUtils.isEmpty(user.getLogo())) {
				ImageLoader.displayImage(UserCenterActivity.this, avatarView,user.getLogo(), R.drawable.ic_icon_default_white);
			} else {
				avatarView.setImageResource(R.drawable.ic_icon_default_white);
			}
			nameView.setCompoundDrawables(leftDrawable, null, rightDrawable, null);

			// The refreshed user from loadUser is only saved, not redrawn here, so its values
			// appear on the next onStart.
			if (NetworkUtil.isNetworkAvailable(this) && YZApplication.getInstance().isLoggedIn()) {
				loadUser();
			}

		} else {
			nameView.setText(R.string.str_not_login);
			nameView.setCompoundDrawables(null, null,null, null);
			avatarView.setImageResource(R.drawable.ic_icon_default_white);

			// Interrupting a thread still in its sleep raises InterruptedException inside it, so
			// the earlier launch is dropped and only the new thread can open LoginActivity.
			if (loginThread != null) {
				try {
					loginThread.interrupt();
					loginThread = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			loginThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// If onStart runs again within these 500 ms, the first thread is
						// interrupted and only one LoginActivity starts; the bundle passes
						// "key_from_usercenter" set to "1".
						Thread.sleep(500);
						Bundle bundle = new Bundle();
						bundle.putString("key_from_usercenter", "1");
						IntentUtils.startActivitySlideRightWithBundle(
								UserCenterActivity.this, LoginActivity.class,
								bundle);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			loginThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Each entry logs an analytics event, then opens its screen if logged in, otherwise
		// LoginActivity; entries routed through startIfLoggedIn also show a debug toast. Unknown
		// ids do nothing.
		switch (v.getId()) {
		case R.id.iui_iv_user_logo:// 个人信息
			com.umeng.analytics.MobclickAgent.onEvent(this, "user_avater_click");
			if (YZApplication.getInstance().isLoggedIn()) {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						UserInfoActivity.class);
			} else {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						LoginActivity.class);
			}
			break;
		case R.id.auc_itb_myorder:// 我的订单
			com.umeng.analytics.MobclickAgent.onEvent(this, "my_order_click");
			if (YZApplication.getInstance().isLoggedIn()) {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						MyOrderActivity.class);
			} else {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						LoginActivity.class);
			}
			break;

		case R.id.auc_itb_mycourses:// 我的课程
			com.umeng.analytics.MobclickAgent.onEvent(this, "my_course_click");
			if (YZApplication.getInstance().isLoggedIn()) {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						MyCourseHomeActivity.class);
			} else {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						LoginActivity.class);
			}
			break;
		case R.id.auc_itb_myyuyue:// 我的预约
			com.umeng.analytics.MobclickAgent.onEvent(this, "my_appointment_click");
			if (YZApplication.getInstance().isLoggedIn()) {
				// 跳转到新的我的预约
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						MyYuyueNewActivity.class);
			} else {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						LoginActivity.class);
			}

			break;

		case R.id.auc_itb_mycollection:// 收藏
			com.umeng.analytics.MobclickAgent.onEvent(this, "my_activity_click");
			if (YZApplication.getInstance().isLoggedIn()) {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						MyCollectionActivity.class);
			} else {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						LoginActivity.class);
			}
			break;
		case R.id.auc_itb_myclassitemtable:// 我的课表
			com.umeng.analytics.MobclickAgent.onEvent(this, "my_course_table_click");
			startIfLoggedIn(MyClassItemTableActivity.class);
			break;

		case R.id.auc_itb_mynotice:// 消息
			com.umeng.analytics.MobclickAgent.onEvent(this, "my_message_click");
			if (YZApplication.getInstance().isLoggedIn()) {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						MyNoticeAcitivity.class);
			} else {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						LoginActivity.class);
			}
			break;
		case R.id.auc_itb_mystudent:// 我的学生
			com.umeng.analytics.MobclickAgent.onEvent(this, "my_students_click");
			startIfLoggedIn(MyStudentsActivity.class);
			break;
		case R.id.auc_itb_myhonorwall:// 我的荣誉墙
			com.umeng.analytics.MobclickAgent.onEvent(this, "user_honorwall_click");
			if (YZApplication.getInstance().isLoggedIn()) {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						NewHonorwallHomeActivity.class);
			} else {
				IntentUtils.startActivitySlideRight(UserCenterActivity.this,
						LoginActivity.class);
			}
			break;
		case R.id.auc_itb_mywallet:// 我的钱包
			com.umeng.analytics.MobclickAgent.onEvent(this, "my_wallet_click");
			startIfLoggedIn(MyWalletActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 若已经登录，则跳转到指定activity，否则跳转到登录页
	 */
	private void startIfLoggedIn(Class cls) {
		// Login state is read at tap time from YZApplication, not from the user field cached in
		// onStart.
		if (YZApplication.getInstance().isLoggedIn()) {
			IntentUtils.startActivitySlideRight(UserCenterActivity.this, cls);
		} else {
			// This toast appears only on this path, not in the inline login checks in onClick.
			ToastUtils.showDebug("login first");
			IntentUtils.startActivitySlideRight(UserCenterActivity.this,
					LoginActivity.class);
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// Every menu row and the avatar use this activity as their click listener, so all taps
		// arrive in onClick; the notice row is also kept in noticeLayout.
		avatarView = (RoundImageView) findViewById(R.id.iui_iv_user_logo);
		nameView = (TextView) findViewById(R.id.iui_iv_user_name);
		iconView = (ImageView) findViewById(R.id.auc_iv_icon);
		noticeLayout = (LinearLayout) findViewById(R.id.auc_itb_mynotice);
		noticeLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		findViewById(R.id.auc_itb_myorder).setOnClickListener(this);
		findViewById(R.id.auc_itb_mywallet).setOnClickListener(this);
		findViewById(R.id.auc_itb_myclassitemtable).setOnClickListener(this);
		findViewById(R.id.auc_itb_mycollection).setOnClickListener(this);
		findViewById(R.id.auc_itb_mycourses).setOnClickListener(this);
		findViewById(R.id.auc_itb_myyuyue).setOnClickListener(this);
		findViewById(R.id.auc_itb_mystudent).setOnClickListener(this);
		findViewById(R.id.auc_itb_myhonorwall).setOnClickListener(this);
	}

	private void loadUser() {
		// Both "param" and "sign" are built from headers2, so headers2 must be complete before
		// they are computed; both maps are cleared first so keys from an earlier request do not
		// carry over.
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("vcode", CommonUtils.getVersionName(UserCenterActivity.this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		// A null user on success stops here. A server message or a failure still calls
		// refreshMessageBadge, so the badge is updated even when the profile refresh does not
		// succeed.
		postRequest(ApiUrls.getInstance().getUserInfoByTokenUrl, params2,
				new JsonResponseHandler(UserCenterActivity.this,
						UserBean.class) {
					@Override
					protected void onSuccess(Serializable serializable) {
						handleUser((UserBean) serializable);
					}

					/**
					 * 保存用户信息并刷新消息数
					 */
					protected void handleUser(UserBean user) {
						if (user != null) {
							// The phone is also stored on its own through saveUserPhone, next to
							// the full user.
							YZApplication.getInstance().saveUser(user);
							YZApplication.getInstance().saveUserPhone(user.getPhone());
							refreshMessageBadge();
						}
					}

					@Override
					protected void onSuccess(ArrayList datas) {
					}

					@Override
					protected void onMsg(String msg, String status) {
						hideLoading();
						ToastUtils.show(msg);
						refreshMessageBadge();
					}

					@Override
					protected void onFailure(String error) {
						refreshMessageBadge();
					}
				});
	}

	private void refreshMessageBadge() {
		// This reuses the same maps as loadUser. It is only called from that request's callbacks,
		// after its params were already posted.
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("vcode", CommonUtils.getVersionName(UserCenterActivity.this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		// Posts the same token and vcode body to the message-count URL, and the reply is parsed as
		// a MsgnumBean.
		postRequest(ApiUrls.getInstance().getNewMsgNumUrl, params2,
				new JsonResponseHandler(UserCenterActivity.this,
						MsgnumBean.class) {
					@Override
					protected void onSuccess(Serializable serializable) {
						handleMsgNum((MsgnumBean) serializable);
					}

					/**
					 * 根据消息数显示或隐藏角标
					 */
					protected void handleMsgNum(MsgnumBean msgnum) {
						if (msgnum != null) {
							// The count is compared as the string "0"; any other value goes
							// through Integer.parseInt, so this branch expects a numeric string.
							// For example, "3" shows a badge of 3 on iconView.
							if (TextUtils.equals("0", msgnum.getMsg_num())) {
								if (msgBadge != null) {
									msgBadge.setVisibility(View.GONE);
									// The hidden badge is dropped, and the next nonzero count
									// creates a fresh one.
									msgBadge = null;
								}
							} else {
								if (msgBadge == null) {
									msgBadge = new BadgeView(
											UserCenterActivity.this);
								}
								msgBadge.setBadgeBackground(12,
										Color.parseColor("#FFFFFF"));
								msgBadge.setBadgeCount(Integer
										.parseInt(msgnum.getMsg_num()));
								msgBadge.setTextColor(Color
										.parseColor("#FF0000"));
								msgBadge.setTargetView(iconView);
							}
						}
					}

					@Override
					protected void onSuccess(ArrayList datas) {
					}

					@Override
					protected void onMsg(String msg, String status) {
						hideLoading();
						// The server message is shown as a toast and the badge is left as it was;
						// a failure of this request is ignored.
						ToastUtils.show(msg);
					}

					@Override
					protected void onFailure(String error) {
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the references this activity holds to the badge, user and drawables.
		if (msgBadge != null) {
			msgBadge = null;
		}
		if (user != null) {
			user = null;
		}

		if (leftDrawable != null) {
			leftDrawable = null;
		}
		if (rightDrawable != null) {
			rightDrawable = null;
		}
		// Interrupts a login thread that is still sleeping, so LoginActivity is not started after
		// this activity is destroyed.
		if (loginThread != null) {
			try {
				loginThread.interrupt();
				loginThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 各种请求取消
		RequestManager.cancelAll();
		// Cancels pending requests, including those for the profile URL and the message-count URL.
		RequestManager.cancel(ApiUrls.getInstance().getUserInfoByTokenUrl);
		RequestManager.cancelAll();
		RequestManager.cancel(ApiUrls.getInstance().getNewMsgNumUrl);
	}
}
