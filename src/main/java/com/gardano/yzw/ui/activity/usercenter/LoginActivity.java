/*
 * Signs a user in with phone number and password, then starts push, analytics and chat sessions
 * and stores the returned user. onStart shows the stored user's name and avatar and pre-fills the
 * phone field. Text watchers switch the login button background as the fields fill. attemptLogin
 * checks and validates both fields, and login posts their encrypted, signed form. The success
 * handler either stores the user and finishes with RESULT_OK, or, for a different account, drops
 * the old chat session and restarts MainActivity. Leaving with back clears the saved user and
 * returns to MainActivity when the extra key_from_usercenter is "1".
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.gardano.yzw.PushManager;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseNetworkActivity;
import com.gardano.yzw.groupchat.ChatSettings;
import com.gardano.yzw.groupchat.NimSession;
import com.gardano.yzw.groupchat.PrefsHelper;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DrawableUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.RoundImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginActivity extends BaseNetworkActivity implements View.OnClickListener{

	private ImageView backView;
	private TextView registerView;
	private TextView forgetPassView;
	private TextView userNameView;
	private Button loginButton;
	private RoundImageView logoView;
	private EditText phoneEdit;
	private EditText passwordEdit;
	/**
	 * Holds the key_from_usercenter extra; only the value "1" sends back navigation to
	 * MainActivity.
	 */
	private String fromUserCenter;
	/**
	 * Read again in every onStart, so the header reflects the stored user each time the screen
	 * becomes visible; null when the application holds no user info.
	 */
	private UserBean currentUser;
	private Drawable leftDrawable;
	private Drawable rightDrawable;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setupViews();
		Bundle bundle = getIntent().getExtras();// 从用户中心进入时，返回后跳转回主页MainActivity
		if (bundle != null) {
			fromUserCenter = bundle.getString("key_from_usercenter");
		}
		
		// setCompoundDrawables draws nothing for a drawable without bounds, so the final values
		// below get explicit bounds from their minimum width and height.
		leftDrawable = DrawableUtils.getBoundedDrawable(this, R.drawable.ic_yezi_left_orange);
		rightDrawable = DrawableUtils.getBoundedDrawable(this, R.drawable.ic_yezi_right_orange);
		
		// API 21 added the theme argument to getDrawable; older versions take the one-argument
		// form.
		if (Build.VERSION.SDK_INT >= 21) {
			leftDrawable = getResources().getDrawable(R.drawable.ic_yezi_left_orange, null);
			rightDrawable = getResources().getDrawable(R.drawable.ic_yezi_right_orange, null);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		} else {
			leftDrawable = getResources().getDrawable(R.drawable.ic_yezi_left_orange);
			rightDrawable = getResources().getDrawable(R.drawable.ic_yezi_right_orange);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		currentUser = YZApplication.getInstance().getUserInfo();
		if (null != currentUser) {
			userNameView.setVisibility(View.VISIBLE);
			// Falls back to the phone number when the name is empty. The phone is stored encrypted
			// and passes through SignUtil.decrypt before display.
			String name = TextUtils.isEmpty(currentUser.getName()) ? SignUtil.decrypt(currentUser.getPhone()) : currentUser.getName();
			userNameView.setText(name);
			userNameView.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
			
			Logger.log("is null,left: "+(leftDrawable ==null)+"  , rightdrawable: "+(rightDrawable==null));
			if(TextUtils.isEmpty(currentUser.getLogo())){
				logoView.setImageResource(R.drawable.ic_icon_default_white);
			}else{
				ImageLoader.loadImage(this, this.logoView, currentUser.getLogo(), R.drawable.banner_default);
			}
			
			// Pre-filling the phone leaves only the password to type; setting the text also fires
			// the phone watcher, which updates the button background.
			phoneEdit.setText(SignUtil.decrypt(currentUser.getPhone()));
		} else {
			userNameView.setVisibility(View.GONE);
			logoView.setImageResource(R.drawable.ic_icon_default_white);
			userNameView.setCompoundDrawables(null, null, null, null);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.al_iv_back:
			finish();
			// Leaving by the back arrow clears the saved user first; with key_from_usercenter "1",
			// MainActivity is opened instead of the caller being shown.
			YZApplication.getInstance().saveUser(null);
			if (null != fromUserCenter && fromUserCenter.equals("1")) {
				IntentUtils.startActivityFadeFinish(this, MainActivity.class);
			}
			break;

		case R.id.al_tv_forget_pass:
			String phone = phoneEdit.getText().toString().trim();
			Bundle bundle = new Bundle();
			bundle.putString("phonenumber", phone);
			IntentUtils.startActivitySlideRightWithBundle(this, PassFindActivity.class, bundle);
			break;

		case R.id.al_tv_user_register:
			IntentUtils.startActivitySlideRight(this, RegisterActivity.class);
			break;

		case R.id.al_btn_login:
			// Hides the keyboard from the password field before the checks, which may show a toast
			// or start loading.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
			attemptLogin();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key mirrors the back arrow. The event still goes on to the default
		// handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			YZApplication.getInstance().saveUser(null);
			finish();
			if (fromUserCenter != null && fromUserCenter.equals("1")) {
				IntentUtils.startActivityFadeFinish(this, MainActivity.class);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		backView = (ImageView)findViewById(R.id.al_iv_back);
		registerView = (TextView)findViewById(R.id.al_tv_user_register);
		forgetPassView = (TextView)findViewById(R.id.al_tv_forget_pass);
		userNameView = (TextView)findViewById(R.id.iui_iv_user_name);
		loginButton = (Button) findViewById(R.id.al_btn_login);
		phoneEdit = (EditText) findViewById(R.id.al_et_phone);
		passwordEdit = (EditText) findViewById(R.id.al_et_pwd);
		logoView = (RoundImageView)findViewById(R.id.iui_iv_user_logo);
		registerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPassView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		backView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		forgetPassView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		addTextWatchers();
	}
	
	private void addTextWatchers() {
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String userpwd = passwordEdit.getText().toString().trim();
				String userphone = phoneEdit.getText().toString().trim();
				if (TextUtils.isEmpty(userpwd) || TextUtils.isEmpty(userphone)) {
					loginButton.setBackgroundResource(R.drawable.ic_bg_login_unenabled);
				} else {
					loginButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
				}
			}
		});
		
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// afterTextChanged runs after this callback for the same edit and sets the final
				// background from both fields.
				String pwd = passwordEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(pwd)) {
					loginButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
				} else {
					loginButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = phoneEdit.getText().toString().trim();
				String pwd = passwordEdit.getText().toString().trim();

				if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
					loginButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
				} else {
					loginButton.setBackgroundResource(R.drawable.ic_bg_login_unenabled);
				}
			}
		});
	}
	
	/**
	 * Empty checks come first, each with its own toast. An empty password, for example, shows
	 * str_nullpassword and sends nothing. validateInput returns an empty string when both values
	 * pass, and otherwise the message for the first failing check, which is shown as a toast.
	 */
	private void attemptLogin() {

		String phoneNumber = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils.show(R.string.str_nullzhanghao);
			loginButton.setBackgroundResource(R.drawable.ic_bg_login_unenabled);
		} else if (TextUtils.isEmpty(password)) {
			ToastUtils.show(R.string.str_nullpassword);
			loginButton.setBackgroundResource(R.drawable.ic_bg_login_unenabled);
		} else {
			loginButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
			if ("".equals(validateInput(phoneNumber, password))) {
				login(phoneNumber,password);
			} else {
				ToastUtils.show(validateInput(phoneNumber,password));
			}
		}
	}
	
	/**
	 * params holds the plain phone and password. The map named headers is what gets posted: the
	 * encrypted params and a signature built from them. Both are shared fields, cleared on each
	 * call.
	 */
	private void login(String phoneNumber,String password){
		params.clear();
		params.put("phone",phoneNumber);
		params.put("password",password);

		headers.clear();
		headers.put("param",SignUtil.encryptParams(params));
		headers.put("sign",SignUtil.buildSign(params));
		
		showLoading();
		JsonResponseHandler handler = new JsonResponseHandler(this, UserBean.class) {
			@Override
			protected void onSuccess(Serializable response) {
				onLoginSuccess((UserBean) response);
			}
			
			@Override
			protected void onMsg(String msg, String code) {
				hideLoading();
				ToastUtils.show(msg);
			}
			
			// Push is resumed and the push alias and analytics sign-in are set from user_id. The
			// chat login then starts before any stored data is compared or changed.
			protected void onLoginSuccess(UserBean userBean) {
				hideLoading();
				ToastUtils.show("登录成功");
				PushManager.resume(YZApplication.getInstance());
				
				PushManager.setAlias(LoginActivity.this, userBean.getUser_id());
				com.umeng.analytics.MobclickAgent.onProfileSignIn(userBean.getUser_id());
				
				loginChat(userBean.getNet_account(),userBean.getNet_token());
				
				// With no stored user, the new one is saved along with the typed password and
				// phone, and the caller receives RESULT_OK.
				if (YZApplication.getInstance().getUserInfo() == null) {
					YZApplication.getInstance().saveUser(userBean);
					YZApplication.getInstance().saveUserInfo(userBean);
					YZApplication.getInstance().saveUserPass(passwordEdit.getText().toString().trim());
					YZApplication.getInstance().saveUserPhone(userBean.getPhone());
					overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					setResult(RESULT_OK);
					finish();
				} else if (userBean.getUser_id().equals(YZApplication.getInstance().getUserInfo().getUser_id())) {
					YZApplication.getInstance().saveUser(userBean);
					YZApplication.getInstance().saveUserInfo(userBean);
					YZApplication.getInstance().saveUserPass(passwordEdit.getText().toString().trim());
					YZApplication.getInstance().saveUserPhone(userBean.getPhone());
					overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					setResult(RESULT_OK);
					finish();
				} else {// 切换账号
					NIMClient.getService(AuthService.class).logout();
					PrefsHelper.saveAccount(null);
					PrefsHelper.saveToken(null);
					
					YZApplication.getInstance().saveUser(userBean);
					YZApplication.getInstance().saveUserInfo(userBean);
					YZApplication.getInstance().saveUserPass(passwordEdit.getText().toString().trim());
					YZApplication.getInstance().saveUserPhone(userBean.getPhone());
					IntentUtils.startActivityFadeFinishClearTop(LoginActivity.this, MainActivity.class, true);
				}
			}
			
			@SuppressWarnings("rawtypes")
			@Override
			protected void onSuccess(ArrayList beanlist) {
				hideLoading();
			}
			
			@Override
			protected void onFailure(String err) {
				hideLoading();
				ToastUtils.show(R.string.net_error);
			}
		};
		postRequestWithListener(ApiUrls.getInstance().loginUrl, headers, handler, new com.android.volley.Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoading();
					ToastUtils.show(R.string.net_error);
				}
			});
	}
	
	/**
	 * 登录到云信
	 * @param account
	 * @param token
	 */
	public void loginChat(final String account, String token) {
		// An empty account or token skips the chat login entirely, so users without chat
		// credentials can still sign in.
		if(TextUtils.isEmpty(account)||TextUtils.isEmpty(token)){
			return;
		}
		Logger.logWithTag("loginChat", account);
		// 登录
		LoginInfo info = new LoginInfo(account, token);
		RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
			@Override
			public void onException(Throwable exception) {
				ToastUtils.show(R.string.net_error);
			}

			@Override
			public void onSuccess(LoginInfo param) {
				onLoginInfo(param);
			}

			public void onLoginInfo(LoginInfo param) {
				// On success, the account and token are persisted through PrefsHelper before the
				// session account and notification toggle are applied.
				PrefsHelper.saveAccount(param.getAccount());
				PrefsHelper.saveToken(param.getToken());

				NimSession.setAccount(param.getAccount());
				NIMClient.toggleNotification(ChatSettings.isNotificationEnabled());
				// A status bar config is created from NimSession's default only when none has been
				// stored, so earlier user settings are kept.
				if (ChatSettings.getStatusBarConfig() == null) {
					ChatSettings.setStatusBarConfig(NimSession.getNotificationConfig());
				}
				NIMClient.updateStatusBarNotificationConfig(ChatSettings.getStatusBarConfig());
				DataCacheManager.buildDataCacheAsync();

			}

			@Override
			public void onFailed(int code) {
				ToastUtils.show("聊天服务登录失败");
			}
		};
		NIMClient.getService(AuthService.class).login(info).setCallback(callback);
	}
	
	/**
	 * Returns an empty string when both values are valid. The phone is checked first, so when both
	 * are invalid only the phone message comes back.
	 */
	private String validateInput(String phoneNumber,String password){
		String msg = "";
		if(!CommonUtils.isPhoneNumber(phoneNumber)){
			msg = getResources().getString(R.string.str_input_correct_phone);
		}else if(!CommonUtils.isPasswordValid(password)){
			msg = getResources().getString(R.string.password_check_msg);
		}
		return msg;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(leftDrawable != null){
			leftDrawable = null;
		}
		
		if(rightDrawable != null){
			rightDrawable = null;
		}
		
		// Pending requests keyed by the login URL are cancelled when the screen is destroyed.
		com.telratix.lib.util.RequestManager.cancelRequests(ApiUrls.getInstance().loginUrl);
	}
}
