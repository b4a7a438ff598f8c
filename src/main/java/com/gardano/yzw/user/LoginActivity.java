/*
 * Signs a user in by phone and password, or asks the server to send a reset code to a phone. A
 * click on submit runs login(), which validates the input, builds a parameter string and sign, and
 * starts a worker thread; the forgot-password link does the same through passFind(). Each worker
 * calls UserData, turns the reply's errcode and code into a Message what value and sends it to
 * handler on the main thread. The worker writes code, message, errcode and user, and handler reads
 * them, so each message must be handled before the next request overwrites those fields.
 */
package com.gardano.yzw.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.PushManager;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.Util;

import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class LoginActivity extends BaseTitleActivity implements OnClickListener {

	private EditText etUserPhone;
	private EditText etUserPass;
	private String userPhone;
	private String password;
	private TextView tvUserRegister;
	private RelativeLayout forgetPwdRL;
	private TextView tvForgetPass;
	private Button submitBt;
	private Thread mtLogin;
	private Thread mtPassfind;
	/**
	 * Filled from the reply of a successful login on the worker thread; handler reads it to set
	 * the push alias and save the profile.
	 */
	private UserBean user = null;
	private YZApplication yzapp;
	private String userphone;

	// 接收返回数据
	private String message;
	/**
	 * Written by the worker thread and read by handler. If a login response carries no code, this
	 * keeps the previous request's value.
	 */
	private int code;
	/**
	 * Error code of the last reply. A value of 555 routes to the no-network toast, and onDestroy
	 * also removes any pending message whose what value equals it.
	 */
	private int errcode = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		yzapp = YZApplication.getInstance();
		initView();
	}

	@Override
	protected void initView() {
		setTitle("登录");
		tvUserRegister = (TextView) findViewById(R.id.user_register);
		tvUserRegister.setOnClickListener(this);
		tvForgetPass = (TextView) findViewById(R.id.tv_forget_pass);
		tvForgetPass.setOnClickListener(this);
		forgetPwdRL = (RelativeLayout) findViewById(R.id.forget_password);
		forgetPwdRL.setOnClickListener(this);
		submitBt = (Button) findViewById(R.id.user_login_submit);
		submitBt.setOnClickListener(this);

		etUserPhone = (EditText) findViewById(R.id.user_name);
		etUserPass = (EditText) findViewById(R.id.user_password);
	}

	/**
	 * Refills the phone field from the stored phone on every start. An empty stored value leaves
	 * the field as it is.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		userphone = yzapp.getUserPhone();
		if (!TextUtils.isEmpty(userphone)) {
			etUserPhone.setText(userphone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_login_submit:
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etUserPass.getWindowToken(), 0);
			login();
			break;
		case R.id.tv_forget_pass:
			// A reset needs only a valid phone number; an empty field shows the empty-account
			// toast and no request is sent.
			userPhone = etUserPhone.getText().toString().trim();
			if (userPhone.isEmpty() || userPhone.length() == 0) {
				ToastUtils.show("账户不能为空！");
			} else {
				if ("".equals(checkPhone(userPhone))) {// 手机号码是否合法
					passFind(userPhone);
				} else {
					ToastUtils.show(checkPhone(""));
				}
			}
			break;
		case R.id.user_register:
			openActivity(RegisterActivity.class);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in this order: empty phone, empty password, then format through isRight(). The
	 * progress dialog and login thread start only when every check passes; on a format failure the
	 * text from isRight() is shown.
	 */
	private void login() {
		userPhone = etUserPhone.getText().toString().trim();
		password = etUserPass.getText().toString();
		if (userPhone.length() == 0) {
			Toast.makeText(this, "账户不能为空！", Toast.LENGTH_SHORT).show();
		} else if (password.length() == 0) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(isRight())) {
			// TreeMap iterates in key order, so the params and sign are built with password before
			// phone, whatever the put order.
			Map<String, String> map = new TreeMap<String, String>();
			map.put("phone", userPhone);
			map.put("password", password);
			String param = Util.getParams(map);
			String sign = Util.getSign(map);
			showProgressDialog();
			mtLogin = new Thread(new ThreadLogin(param, sign));

			mtLogin.start();
		} else
			ToastUtils.show(isRight());
	}

	// 找回密码
	private void passFind(String phone) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("phone", phone);
		String param = Util.getParams(map);
		String sign = Util.getSign(map);
		showProgressDialog();
		mtPassfind = new Thread(new ThreadPassfind(param, sign));

		mtPassfind.start();
	}

	private class ThreadPassfind implements Runnable {
		private String param;
		private String sign;

		public ThreadPassfind(String param, String sign) {
			this.param = param;
			this.sign = sign;
		}

		public void run() {
			// Gives each worker its own Looper before the request and quits it afterwards. Because
			// loop() is never entered, nothing queued to this thread ever runs.
			Looper.prepare();
			resolveDataPassfind(param, sign);
			Looper.myLooper().quit();
		}
	}

	/**
	 * Runs on the reset worker. A reply with no code counts as code 0, which matches no branch, so
	 * msg.what stays 0 unless errcode was 555. Success maps to 2001 rather than 200, so handler
	 * can tell a reset reply from a login success. A known code overrides 555: errcode 555 with
	 * code 103 sends 103.
	 */
	private void resolveDataPassfind(String param, String sign) {
		UserData userData = new UserData();
		ReturnData returnData = userData.passFind(param, sign);
		Message msg = new Message();
		this.errcode = returnData.getErrcode();
		if (this.errcode == 555) {
			msg.what = 555;
		}

		if (returnData.getCode() != null) {
			code = Integer.parseInt(returnData.getCode());
		} else {
			code = 0;
		}
		message = returnData.getMsg();

		if (code == 200) {
			msg.what = 2001;
		} else if (code == 103) {
			msg.what = 103;
		} else if (code == 109) {
			msg.what = 109;
		} else if (code == 111) {
			msg.what = 111;
		} else if (code == 97) {
			msg.what = 97;
		} else if (code == 98) {
			msg.what = 98;
		} else if (code == 99) {
			msg.what = 99;
		}
		// Reads handler once into a local because onDestroy sets the field to null on the main
		// thread; once it is null, the reply is dropped.
		Handler h = handler;
		if (h != null) {
			h.sendMessage(msg);
		}
	}

	/**
	 * Returns an empty string for a valid number and the error text otherwise, so callers test the
	 * result for emptiness.
	 */
	private String checkPhone(String phone) {
		String answer = "";
		if (!Util.checkPhoneNum(phone)) {
			answer = "请输入正确的手机号";
		}
		return answer;
	}

	/**
	 * Uses the same convention as checkPhone. It checks phone format first, then password rules,
	 * and returns the first failure's text or an empty string.
	 */
	private String isRight() {
		String answer = "";
		if (!Util.checkPhoneNum(userPhone)) {
			answer = "请输入正确的手机号";
		} else if (!Util.checkPassword(password)) {
			answer = getResources().getString(R.string.password_check_msg);
		}
		return answer;
	}

	/**
	 * Hides the soft keyboard if the input method is active when the screen stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen == true) {
			imm.hideSoftInputFromWindow(etUserPass.getWindowToken(), 0);
		}
		if (mtLogin != null) {
			boolean isalive = mtLogin.isAlive();
		}
		if (mtPassfind != null) {
			boolean isalive = mtPassfind.isAlive();
		}
	}

	private class ThreadLogin implements Runnable {
		private String param;
		private String sign;

		public ThreadLogin(String param, String sign) {
			this.param = param;
			this.sign = sign;
		}

		public void run() {
			Looper.prepare();
			resolveDataLogin(param, sign);
			Looper.myLooper().quit();
		}

	}

	/**
	 * Runs on the login worker and mirrors resolveDataPassfind. The differences: success maps to
	 * 200, user is replaced only when the reply carries data, and codes 105, 108 and 116 map to
	 * themselves.
	 */
	private void resolveDataLogin(String param, String sign) {
		UserData userData = new UserData();
		ReturnData<UserBean> returnData = userData.checkLogin(param, sign);
		Message msg = new Message();
		this.errcode = returnData.getErrcode();
		if (this.errcode == 555) {
			msg.what = 555;
		}

		if (returnData.getCode() != null) {
			code = Integer.parseInt(returnData.getCode());
		}
		message = returnData.getMsg();
		if (returnData.getData() != null) {
			user = returnData.getData();
		}
		if (code == 200) {
			msg.what = 200;
		} else if (code == 105) {
			msg.what = 105;
		} else if (code == 116) {
			msg.what = 116;
		} else if (code == 108) {
			msg.what = 108;
		} else if (code == 97) {
			msg.what = 97;
		} else if (code == 98) {
			msg.what = 98;
		} else if (code == 99) {
			msg.what = 99;
		}
		Handler h = handler;
		if (h != null) {
			h.sendMessage(msg);
		}
	}

	/**
	 * Main-thread receiver for both workers, switching on what. 200 completes the login, 2001
	 * opens the reset screen, 555 shows the no-network text, and the listed server codes show the
	 * server's message. Any other value, such as 0, is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				dismissDialog();
				ToastUtils.show("登录成功");
				// Resumes push and binds the alias to the user id, then saves to YZApplication the
				// user, the password from the field and the phone the server returned.
				PushManager.resume(YZApplication.getInstance());
				PushManager.setAlias(LoginActivity.this, user.getUser_id());
				LogUtils.SystemOut("============push=============");
				yzapp.updateUser(user);
				yzapp.updatePass(etUserPass.getText().toString().trim());
				yzapp.updateUserPhone(user.getPhone());
				LoginActivity.this.overridePendingTransition(
						R.anim.slide_in_left, R.anim.slide_out_right);
				LoginActivity.this.finish();
				break;
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			case 103:
			case 109:
			case 111:
			case 97:
			case 98:
			case 99:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 105:
			case 108:
			case 116:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 2001:// 发送验证码
				dismissDialog();
				ToastUtils.show("已发送验证码到该手机上");
				// Passes the phone and type "2" to PassFindActivity; the login screen stays open
				// beneath it.
				String phone = etUserPhone.getText().toString().trim();
				Intent i = new Intent(LoginActivity.this, PassFindActivity.class);
				i.putExtra("findpass", phone);
				i.putExtra("type", "2");
				startActivity(i);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Removes pending messages whose what value equals the last errcode or code, then sets handler
	 * to null so a worker that finishes later skips sendMessage. The thread fields are only
	 * dropped; the threads are not stopped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.errcode != 0) {
			handler.removeMessages(this.errcode);
		}
		handler.removeMessages(code);
		handler.removeCallbacks(mtLogin);
		handler = null;
		if (mtLogin != null && mtLogin.isAlive())
			mtLogin = null;
		if (mtPassfind != null && mtPassfind.isAlive())
			mtPassfind = null;
	}
}
