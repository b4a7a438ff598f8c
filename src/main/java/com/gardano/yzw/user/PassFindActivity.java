/*
 * Second step of password recovery. It takes the phone number and a type string from the launching
 * intent, runs a resend countdown on the code button, and submits the SMS code the user types.
 * Each network call runs on a plain worker thread, which writes its outcome into the code,
 * errcode, message and u fields and then posts a what value to the handler. The handler runs on
 * the main thread, closes the progress dialog and then shows a toast, restarts the countdown, or
 * opens PassResetActivity with the verified user.
 */
package com.gardano.yzw.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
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

public class PassFindActivity extends BaseTitleActivity implements View.OnClickListener {
	private TextView tvphone;
	private EditText etvertifycode;
	private Button btncode; //验证码
	private Button btnNext;
	/**
	 * Remaining countdown seconds. It is decremented before each display, so the label goes 59s,
	 * 58s and onward, and it is set back to 60 once it reaches 0.
	 */
	private int seconds = 60;
	// 从启动页面传过来的值
	private String phone;
	private String type;
	/**
	 * errcode, code, message and u are written by the worker threads and read by the handler after
	 * the message is posted; each request overwrites the values left by the previous one.
	 */
	private int errcode;
	private int code;
	private String message;
	private UserBean u ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_find);
		Intent i = getIntent();
		// The phone number arrives under the "findpass" key, and type is passed through unchanged
		// into the check request.
		phone = i.getStringExtra("findpass");
		type = i.getStringExtra("type");
		initView();
	}
	@Override
	protected void initView() {
		setTitle("验证码");
		this.tvphone = (TextView) findViewById(R.id.apf_et_phone);
		this.etvertifycode = (EditText) findViewById(R.id.apf_et_vericode);
		this.btncode = (Button) findViewById(R.id.apf_btn_getcode);
		this.btnNext = (Button) findViewById(R.id.apf_btn_next);
		this.tvphone.setText(phone);
		this.btncode.setText(seconds + "s"); 
		LogUtils.SystemOut("btncode: "+btncode.getText().toString());
		this.btncode.setOnClickListener(this);
		this.btnNext.setOnClickListener(this);
		// Starting the countdown here keeps the resend button disabled for about a minute after
		// the screen opens.
		Message ms = new Message();
		ms.what = 2002;
		handler.sendMessage(ms);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apf_btn_getcode:
			resendCode();
			break;
		case R.id.apf_btn_next:
			checkverify();
			break;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A successful resend shows the notice, decrements once and then joins the same
			// one-second tick chain as 2002.
			case 2001:
				dismissDialog();
				ToastUtils.show("已发送信息到该手机上");
				btncode.setText(String.valueOf(--seconds)+"s");
				if(seconds > 0){
					btncode.setEnabled(false);
					Message msg2 = obtainMessage(2002);
					sendMessageDelayed(msg2,1000);
				}else{
					btncode.setText("获取验证码"); 
					seconds = 60;
					btncode.setEnabled(true);
				}
				break;
			case 2002:
				LogUtils.SystemOut("is 2002");
				btncode.setText(String.valueOf(--seconds)+"s");
				// Example: starting from 60, the first tick shows 59s. After 59 more ticks seconds
				// hits 0, the label switches back to 获取验证码 and the counter returns to 60 for the
				// next resend.
				if(seconds > 0){
					btncode.setEnabled(false);
					Message msg2 = obtainMessage(2002);
					sendMessageDelayed(msg2,1000);
				}else{
					btncode.setText("获取验证码"); 
					seconds = 60;
					btncode.setEnabled(true);
				}
				break;
			case 200:
				dismissDialog();
				// u is only set when the server returned data, so a 200 code without data still
				// ends in the failure toast.
				if(u != null){
					Intent i = new Intent(PassFindActivity.this, PassResetActivity.class);
					i.putExtra("userdata", (UserBean) u);
					startActivity(i);
				}else{
					ToastUtils.show("验证失败，请稍后重试！");
				}
				break;
			// These server codes only surface the server's own msg text.
			case 107:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 103:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 104:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 105:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 97:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 98:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 99:
				dismissDialog();
				ToastUtils.show(message);
				break;
			// 555 comes from errcode rather than code, and it is reported with the no-network
			// string resource.
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			case 1001:
				dismissDialog();
				ToastUtils.show("验证失败，请重新验证");
				break;
			}
		}
	};
	
	private void checkverify(){
		final String smscode = etvertifycode.getText().toString().trim();
		// TreeMap keeps the keys in sorted order, so getParams and getSign both see the same fixed
		// ordering of phone, smscode and type.
		Map<String, String> map = new TreeMap<String, String>();
		// An empty code is rejected locally, before any progress dialog or thread is started.
		if(smscode.isEmpty()){
			ToastUtils.show("验证码为空，请填写验证码");
			return;
		}else{
			map.put("phone", phone);
			map.put("smscode", smscode);
			map.put("type", type);
		}
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserData ud = new UserData();
				ReturnData<UserBean> rd = ud.checkVerify(param, sign);
				Message m = new Message();
				// Later assignments to m.what win. A 555 is replaced when the code matches one of
				// the known values below; anything else left unmatched becomes 1001.
				code = 0;
				errcode = rd.getErrcode();
				if(errcode == 555){
					m.what = 555;
				}
				if(rd.getCode()!=null){
					code = Integer.parseInt(rd.getCode());
				}
				if(rd.getData() != null){
					// u is only replaced when data is present; a response without data leaves any
					// earlier value in place.
					u = rd.getData();
					//刷新数据
					YZApplication.getInstance().login(rd.getData());
				}
				message = rd.getMsg();
				if(code == 200){
					m.what = 200;
				}else if(code == 107){
					m.what = 107;
				}else if(code == 97){
					m.what = 97;
				}else if(code == 98){
					m.what = 98;
				}else if(code == 99){
					m.what = 99;
				}else if(m.what == 0){
					m.what = 1001;
				}
				handler.sendMessage(m);
			}
		}).start();
		}
	
	private void resendCode() {
		showProgressDialog();
		Map<String, String> maps = new TreeMap<String, String>();
		// The phone is read back from the label, which initView filled from the intent extra.
		maps.put("phone", this.tvphone.getText().toString().trim());
		final String param = Util.getParams(maps);
		final String sign = Util.getSign(maps);
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserData userData = new UserData();
				ReturnData returnData = userData.resendVerifyCode(param,
						sign);
				Message m = new Message();
				code = 0;
				errcode = returnData.getErrcode();
				if (errcode == 555) {
					m.what = 555;
				}
				if (returnData.getCode() != null) {
					code = Integer.parseInt(returnData.getCode());
				} else if (errcode != 555) {
					m.what = 1001;
				}
				message = returnData.getMsg();
				// A successful resend maps to 2001, so the handler restarts the countdown instead
				// of only showing a message.
				if(code == 200){
					m.what = 2001;
				}else if(code == 103){
					m.what = 103;
				}else if(code == 104){
					m.what = 104;
				}else if(code == 105){
					m.what = 105;
				}else if(code == 97){
					m.what = 97;
				}else if(code == 98){
					m.what = 98;
				}else if(code == 99){
					m.what = 99;
				}
				handler.sendMessage(m);
			}
		}).start();
	}
}
