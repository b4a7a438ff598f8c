/*
 * Registration screen: it checks the phone number and password the user typed, sends them as a
 * signed request on a worker thread, and reports the server's answer on the UI thread. regist
 * validates the input and calls sendVerifyCode, which shows a progress dialog and starts
 * Threadregister. resolveregister maps the returned code to a message number and posts it to
 * handler, which dismisses the dialog and then toasts, opens verification or finishes. The worker
 * writes message and code into fields that handler later reads, so each post must come after those
 * writes.
 */
package com.gardano.yzw.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.util.Util;

import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class RegisterActivity extends BaseTitleActivity implements View.OnClickListener {
	private EditText etPhone;
	private EditText etPassword;
    private Thread mtregister;
    private YZApplication yzapp;
    private Button btnRegist;
    private String message;
    private int errcode;
    private int code;
    private String userPassword;
	private String userPhone;
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and every branch
	 * below runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 97:
				case 98:
				case 99:
					dismissDialog();
					break;
				case 200:
					dismissDialog();
					ToastUtils.show("已发送短信验证码到您的手机");
					String phone = etPhone.getText().toString().trim();
					Bundle pBundle = new Bundle();
					pBundle.putString("registphone",phone);
					pBundle.putString("type","1");
					// The verify screen receives the trimmed phone number and type "1".
					openActivity(VerifyActivity.class,pBundle);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					break;
				case 101:
					dismissDialog();
					ToastUtils.show(message);
					break;
				case 102:
					dismissDialog();
					ToastUtils.show(message);
					// userPhone is the value captured when the request was sent, not the current
					// contents of the text field.
					if(!TextUtils.isEmpty(userPhone)) {
						yzapp.updateUserPhone(userPhone);
					}
					finish();
					break;
				case 103:
				case 104:
					dismissDialog();
					ToastUtils.show(message);
					break;
				case 555:
					dismissDialog();
					ToastUtils.show(R.string.net_error_no_net);
					break;
				case 2009:
					dismissDialog();
					ToastUtils.show(R.string.net_error_no_net);
					break;
				default:
					dismissDialog();
					break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		yzapp = YZApplication.getInstance();
		initView();
	}
	@Override
	protected void initView(){
		setTitle("用户注册");
		etPhone = (EditText) findViewById(R.id.et_regis_phone);
		etPassword = (EditText) findViewById(R.id.et_regis_pass);
		btnRegist = (Button) findViewById(R.id.user_register_submit);
		btnRegist.setOnClickListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_register_submit:
				regist();
				break;
			default:
				break;
		}
	}
	private void regist(){
		userPassword = etPassword.getText().toString();
		userPhone = etPhone.getText().toString().trim();
		// An empty result means both checks passed; otherwise the same message is computed a
		// second time for the toast.
		if(isRight().equals("")){
			sendVerifyCode(userPhone, userPassword);
		} else {
			ToastUtils.show(isRight());
		}
	}
	private void sendVerifyCode(String phone, String password){
		// TreeMap iterates keys in sorted order ("password" before "phone"), which gives a fixed
		// order to whatever Util builds from it.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("phone", phone);
		map.put("password", password);
		// 请求
		String param = Util.getParams(map);
		String sign = Util.getSign(map);
		showProgressDialog();
		mtregister = new Thread(new Threadregister(param, sign));
		mtregister.start();

	}
	/**
	 * Checks the phone first, so when both fields are invalid only the phone message is returned.
	 */
	private String isRight(){
		String string = "";
		if (!Util.checkPhoneNum(userPhone))
		{
			string = "请输入正确的手机号";
		} else if (!Util.checkPassword(userPassword))
		{
			string = getResources().getString(R.string.password_check_msg);
		}
		return string;
	}
	@Override
	protected void onStop(){
		super.onStop();
		if (mtregister != null) {
			mtregister.isAlive();
		}
	}
	private class Threadregister implements Runnable
	{
		private String param;
		private String sign;
		public Threadregister(String param, String sign)
		{
			this.param = param;
			this.sign = sign;
		}
		@Override
		public void run()
		{
			// Gives the worker thread a Looper for the length of the request; it is never looped,
			// and quit releases it after the result is posted.
			Looper.prepare();
			resolveregister(param, sign);
			Looper.myLooper().quit();
		}
	}
	private void resolveregister(String param, String sign)
	{
		new UserData();
		ReturnData returnData = UserData.startRegister(param, sign);
		Message m = new Message();
		errcode = returnData.getErrcode();
		// Later assignments override earlier ones. A null code replaces 555 with 2009, and a
		// recognised code replaces both. For example, errcode 555 with a null code posts 2009,
		// which shows the same no-network toast. An unlisted code with no network error leaves
		// what at 0, so handler's default branch only dismisses the dialog.
		if (errcode == 555)
		{
			m.what = 555;
		}
		if (returnData.getCode() != null)
			code = Integer.parseInt(returnData.getCode());
		else
		{
			code = 0;
			m.what = 2009;
		}
		// Set before the post so that handler shows this response's text.
		message = returnData.getMsg();
		if (code == 200)
		{
			m.what = 200;
		} else if (code == 101) {
			m.what = 101;
		} else if (code == 102) {
			m.what = 102;
		} else if (code == 103) {
			m.what = 103;
		} else if (code == 104) {
			m.what = 104;
		}else if(code == 97){
			m.what = 97;
		}else if(code == 98){
			m.what = 98;
		}else if(code == 99){
			m.what = 99;
		}
		handler.sendMessage(m);
	}
	
}
