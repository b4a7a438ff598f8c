/*
 * Shows the signed-in user's personal centre: avatar, masked phone, member type, balance and
 * coupon count. When the user is logged in, each resume first fills these views from the
 * application's cached user and then asks the server for fresh data by token; a pull-down does the
 * same request. The reply goes from the listener in sendUserInfoRequest to resolveUserInfo, which
 * updates the cached user and the push alias and then redraws the account views through
 * initAccountData. Row clicks open feature screens when logged in and the login screen otherwise,
 * and onDestroy cancels requests tagged with the user-by-token URL.
 */
package com.gardano.yzw.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase.Mode;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.PushManager;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.coupons.CouponsHomeActivity;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.GsonUtils;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import com.telratix.lib.widget.AttentionDialog;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.CircleImageView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterActivity extends YZBaseTitleActivity
		implements OnClickListener {
	private TextView tvPhone, tvType;
	private CircleImageView aivIcon;
	private PullToRefreshScrollView psv;
	/**
	 * Snapshot of the logged-in user, read once in onCreate and read again on every logged-in
	 * resume.
	 */
	private UserBean user;
	private YZApplication yzapp;
	private TextView mtvUserBalance;
	private LinearLayout mLayoutAccount;
	private TextView mtvUserCoupon;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter);
		// The application singleton must be set here because onResume, which the lifecycle always
		// runs after onCreate, calls isLogin on it.
		yzapp = YZApplication.getInstance();
		user = yzapp.getLoggedInUser();
	}

	@Override
	protected void initView() {
		super.initView();
		initTitle();
		tvPhone = (TextView) findViewById(R.id.ausc_tv_phone);
		tvType = (TextView) findViewById(R.id.ausc_tv_type);
		aivIcon = (CircleImageView) findViewById(R.id.ausc_iv_icon);
		psv = (PullToRefreshScrollView) findViewById(R.id.ausc_psv_main);
		mLayoutAccount = (LinearLayout) findViewById(R.id.ausc_account_main);
		mtvUserBalance = (TextView) findViewById(R.id.ausc_tv_balance);
		mtvUserCoupon = (TextView) findViewById(R.id.ausc_tv_coupons);
		// Must run after psv is looked up, since initPullRefresh configures that view directly.
		initPullRefresh();
		findViewById(R.id.ausc_user_center_info).setOnClickListener(this);
		findViewById(R.id.ausc_ucs_line1).setOnClickListener(this);
		findViewById(R.id.ausc_ucs_line2).setOnClickListener(this);
		findViewById(R.id.ausc_ucs_line3).setOnClickListener(this);
		findViewById(R.id.ausc_uct_line_student).setOnClickListener(this);
		findViewById(R.id.ausc_myclass_line).setOnClickListener(this);
		findViewById(R.id.ausc_uct_line_picframe).setOnClickListener(this);
		findViewById(R.id.ausc_layout_balance).setOnClickListener(this);
		findViewById(R.id.ausc_layout_recharge).setOnClickListener(this);
		findViewById(R.id.ausc_layout_coupons).setOnClickListener(this);
		findViewById(R.id.ausc_line_myorder).setOnClickListener(this);
	}

	private void initPullRefresh() {
		psv.scrollTo(0, 0);
		// Only the pull-down gesture is enabled, so the pull-up callback below is not reached in
		// normal use.
		psv.setMode(Mode.PULL_FROM_START);
		psv.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.loading_now));
		psv.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getString(R.string.loading));
		psv.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.release_to_load));
		psv.setOnRefreshListener(
				new OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase arg0) {
						arg0.getLoadingLayoutProxy().setLastUpdatedLabel(
								Util.getCurrentTime(UserCenterActivity.this));
						// A pull-down stamps the current time as the last-updated label and then
						// runs the same token request that onResume sends.
						sendUserInfoRequest();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase arg0) {
						arg0.getLoadingLayoutProxy().setLastUpdatedLabel(
								Util.getCurrentTime(UserCenterActivity.this));
					}
				});
	}

	private void initTitle() {
		setTitle("我的艺籽");
		setRightiv1Click(R.drawable.configure, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openActivity(UserCenterActivity.this,
						SettingActivity.class);
			}
		});
		// Back starts MainActivity with a left slide and then finishes this screen, rather than
		// only popping it off the stack.
		findViewById(R.id.yzab_iv_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(UserCenterActivity.this,
								MainActivity.class));
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
						finish();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cached values are shown at once so the screen is filled while the network request runs;
		// sendUserInfoRequest then corrects them.
		if (yzapp.isLogin()) {
			// 已经登录
			user = yzapp.getLoggedInUser();
			ImgLoadUtil.setImageUrl(user.getLogo(), aivIcon);
			tvPhone.setText(Util.getUserPhone(user.getPhone()));
			tvType.setText("普通会员");
			// 账户
			mtvUserBalance.setText(user.getYue());
			mtvUserCoupon.setText(user.getCoupon_num());
			mLayoutAccount.setVisibility(View.VISIBLE);
			sendUserInfoRequest();
		} else {
			// 没有登录
			tvPhone.setText("未登录");
			tvType.setText("点击登录");
			// 账户
			mtvUserBalance.setText("0");
			mtvUserCoupon.setText("0");
			
			mLayoutAccount.setVisibility(View.GONE);
			aivIcon.setImageResource(R.drawable.icon_default);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by the request URL stops a late user-info reply from reaching the views of a
		// destroyed activity.
		YZApplication.getInstance().cancelPendingRequests(
				Config.getInstance().U_GET_USER_BY_OTKEN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ausc_user_center_info:
			// Each account row follows the same pattern: its own screen when logged in,
			// LoginActivity otherwise.
			if (yzapp.isLogin()) {
				Util.openActivity(this, UserInfoActivity.class);
			} else {
				Util.openActivity(this, LoginActivity.class);
			}
			break;
		case R.id.ausc_ucs_line1:
			if (yzapp.isLogin()) {
				Util.openActivity(this, MyCoursesActivity.class);
			} else {
				Util.openActivity(this, LoginActivity.class);
			}
			break;
		case R.id.ausc_myclass_line:
			if ( yzapp.isLogin() ) {
				Util.openActivity(this, MyClassAcitivity.class);
			} else {
				Util.openActivity(this, LoginActivity.class);
			}
			break;
		case R.id.ausc_line_myorder:
			if ( yzapp.isLogin() ) {
				Util.openActivity(this, MyOrderActivity.class);
			} else {
				Util.openActivity(this, LoginActivity.class);
			}
			break;
		case R.id.ausc_ucs_line2:
			if (yzapp.isLogin()) {
				Util.openActivity(this, MyShouCangActivity.class);
			} else {
				Util.openActivity(this, LoginActivity.class);
			}
			break;
		case R.id.ausc_ucs_line3:
			if (yzapp.isLogin()) {
				Util.openActivity(this, MyYuyueNewActivity.class);
			} else {
				Util.openActivity(this, LoginActivity.class);
			}
			break;
		case R.id.ausc_uct_line_student:
			if (yzapp.isLogin()) {
				Util.openActivity(this, MyStudentAcitivity.class);
			} else {
				Util.openActivity(this, LoginActivity.class);
			}
			break;
		case R.id.ausc_layout_balance:
			Bundle bundle = new Bundle();
			// Sends the balance exactly as displayed, with no login check, so it is either the
			// last server value or the logged-out "0".
			bundle.putString("user_yue", mtvUserBalance.getText().toString());
			LogUtils.SystemOut("user center userbalance: " + mtvUserBalance.getText().toString());
			openActivity(MyAccountDetailActivity.class, bundle);
			break;
		case R.id.ausc_layout_recharge:
			// 如果未登录，则跳到登录页面
			if (TextUtils.equals("0", YZApplication.getInstance().getToken())) {
				showLoginDialog();
			} else {
				showAttentionDialog();
			}
			break;
		case R.id.ausc_layout_coupons:
			openActivity(CouponsHomeActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 使用过token登录用户信息
	 */
	private void sendUserInfoRequest() {
		// map and params are shared inherited fields, so they are cleared first to keep keys from
		// an earlier request out of this one; the sign is computed from the same map that is
		// serialised into "param".
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		params.clear();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));

		// The progress dialog is shown even for a pull-down, so both callbacks must dismiss it,
		// end the refresh animation and restore pull-from-start mode.
		showProgressDialog();
		sendPost4ListAuthRequest(
				Config.getInstance().U_GET_USER_BY_OTKEN,
				params, psv, null,
				new BaseAuth4ListResponseListener<UserBean>(this) {
					@Override
					protected void processEmptyData(String response) {
						ToastUtils.show("网络错误");
						UserCenterActivity.this.dismissDialog();
						psv.onRefreshComplete();
						psv.setMode(Mode.PULL_FROM_START);
					}

					@Override
					protected void processData(String response) {
						UserCenterActivity.this.dismissDialog();
						psv.onRefreshComplete();
						psv.setMode(Mode.PULL_FROM_START);
						resolveUserInfo(response);
					}
				});
	}

	/**
	 * 更新用户信息
	 */
	private void resolveUserInfo(String response) {
		// Code "200" parses "data" into a UserBean and applies it; "115" opens the login dialog;
		// any other code toasts the server's msg. A missing "code", "msg" or "data" key throws
		// JSONException, which is only printed, so the screen keeps its cached values.
		ReturnData<UserBean> rd = new ReturnData<UserBean>();
		try {
			JSONObject obj;
			obj = new JSONObject(response);
			rd.setCode(obj.getString("code"));
			rd.setMsg(obj.getString("msg"));
			
			String code = rd.getCode();
			if (rd.getCode().equals("200")) {
				String data = obj.getString("data");
				if (data != null) {
					UserBean u = GsonUtils.fromJson(data, UserBean.class);
					rd.setData(u);
				} else {
					ToastUtils.show("网络错误");
				}
				
				if (rd.getData() != null) {
					UserBean u = rd.getData();
					// Push is initialised and resumed before the alias is set, so pushes are bound
					// to this user's id.
					PushManager.init(YZApplication.getInstance());
					PushManager.resume(YZApplication.getInstance());

					PushManager.setAlias(this, u.getUser_id());

					// Updating the application cache means the next onResume shows these server
					// values before its own request returns.
					yzapp.updateUser(u);
					yzapp.updateUserPhone(u.getPhone());

					// 更新界面
					initAccountData(u);
				}
			} else if (TextUtils.equals(code, "115")) {
				Util.showLoginDialog(this);
			} else {
				ToastUtils.show(rd.getMsg());
			}
			
		} catch ( JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校正界面资金余额
	 */
	private void initAccountData(UserBean u) {
		// Writes the same views as the logged-in branch of onResume, but from server data.
		mtvUserBalance.setText(u.getYue());
		mtvUserCoupon.setText(u.getCoupon_num());
		mLayoutAccount.setVisibility(View.VISIBLE);
		ImgLoadUtil.setImageUrl(u.getLogo(), aivIcon);
		tvPhone.setText(Util.getUserPhone(u.getPhone()));
		tvType.setText("普通会员");
	}
	
	/**
	 * 充值提醒
	 */
	private void showAttentionDialog() {
		// Recharge notice: agreeing dismisses the dialog and opens RechargeActivity, and "close"
		// only dismisses it.
		AttentionDialog.Builder builder = new AttentionDialog.Builder(
				this);
		builder.setTitle(R.string.attention_title_recharge);
		builder.setMessage(getString(R.string.attention_content_recharge));
		builder.setPositiveButton("同意",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openActivity(RechargeActivity.class);
					}
				});
		builder.setNeutralButton("close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AttentionDialog attentionDialog = builder.create();
		attentionDialog.setCanceledOnTouchOutside(false);
		// Touching outside the dialog and the back key cannot close it, so the user must pick one
		// of its two buttons.
		attentionDialog.setCancelable(false);
		attentionDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						// Returning true only for the search key swallows that key; other keys are
						// handed on to the dialog's default handling.
						return keyCode == KeyEvent.KEYCODE_SEARCH;
					}
				});
		attentionDialog.show();
	}

}
