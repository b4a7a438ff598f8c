/*
 * Collects feedback text and, for a logged-in user, sends it on a worker thread together with
 * device model, OS release and app version. The result comes back to the UI thread as a Message.
 * onClick checks the input through checkEm, then updataOpinion builds and signs a sorted parameter
 * map and starts ThreadOpinion. Its run calls resolveOpinion, which calls UserData.feedback and
 * turns the returned codes into msg.what for handler. The code, errcode and message fields are
 * written on the worker and then read in handleMessage.
 */
package com.gardano.yzw.user;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.Util;

import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class OpinionActivity extends BaseTitleActivity implements View.OnClickListener {


	private Button bt_send;
	private EditText content_text;
	private String content;
	private YZApplication yzapp;
	private UserBean user;

	private int code;
	private int errcode;
	private String message;

	private Thread mtOpinon;


	/**
	 * `msg.what` carries the server code from the worker thread. 97–99 and 555 show the no-network
	 * message, 115 also asks to log in, and any other value only dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					//反馈成功
					dismissDialog();
					ToastUtils.show("反馈成功");
					finish();
					break;
				case 97:
				case 98:
				case 99:
					dismissDialog();
					ToastUtils.show(R.string.net_error_no_net);
					break;
				case 101:
					dismissDialog();
					ToastUtils.show(message);
					break;
				case 555://链接超时
					dismissDialog();
					ToastUtils.show(R.string.net_error_no_net);
					break;
				case 115:
					dismissDialog();
					ToastUtils.show(message);
					showLoginDialog();
					break;
				default:
					dismissDialog();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion_feedback);
		setTitle("意见反馈");

		yzapp = YZApplication.getInstance();
		if(yzapp.isLogin()){
			user = yzapp.getLoggedInUser();
		}

		initView();

	}

	@Override
	protected void initView() {
		content_text = (EditText) findViewById(R.id.acof_et_content);
		bt_send = (Button) findViewById(R.id.acof_btn_send);

		bt_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.acof_btn_send:
				String check = checkEm();
				if("".equals(check)){
					if(yzapp.isLogin()){
						updataOpinion();
					}else{
						ToastUtils.show("请先登录");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				}else{
					ToastUtils.show(check);
				}
				break;

			default:
				break;
		}
	}

	private void updataOpinion() {
		String phone_info ="手机型号：" + android.os.Build.MODEL
				+ ", 系统版本号：" + android.os.Build.VERSION.RELEASE
                    + ", 客户端版本号：A" + yzapp.getAppVersionName(this);
		// TreeMap iterates its keys in sorted order (content, phone_info, token), so param and
		// sign are both built over one fixed key order.
		Map<String ,String> map = new TreeMap<String, String>();
		map.put("token", yzapp.getToken());
		// The untrimmed text is sent; checkEm trims only to test for emptiness.
		map.put("content", content_text.getText().toString().toString());
		map.put("phone_info", phone_info);
		String param = Util.getParams(map);
		String sign = Util.getSign(map);

		showProgressDialog();
		mtOpinon=new Thread(new ThreadOpinion(param,sign));
		mtOpinon.start();

	}

	/**
	 * Returns "" when the content is valid and an error message otherwise. Text made only of
	 * whitespace counts as empty.
	 */
	private String checkEm(){
		content = content_text.getText().toString().trim();
		String str="";

		if("".equals(content))
			str="内容不能为空";

		return str;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mtOpinon!=null){
			mtOpinon.isAlive();
		}
	}

	private class ThreadOpinion implements Runnable{

		private String param;
		private String sign;
		public ThreadOpinion(String param,String sign){
			this.param=param;
			this.sign=sign;
		}
		@Override
		public void run() {
			// Gives the worker thread its own looper. The handler was created with the activity on
			// the main thread, so handleMessage runs there.
			Looper.prepare();
			resolveOpinion(param,sign);
			Looper.myLooper().quit();
		}
	}

	private void resolveOpinion(String param,String sign){
		UserData ud = new UserData();
		ReturnData rd = ud.feedback(param,sign);
		Message msg = new Message();

		errcode =rd.getErrcode();
		// A non-null code matching one of the cases below overwrites this 555.
		if(errcode==555){
			msg.what = 555;
		}

		// When getCode() is null, code keeps its value from the previous submission (0 on the
		// first one). A non-numeric code makes parseInt throw.
		if(rd.getCode()!=null){
			code = Integer.parseInt(rd.getCode());
		}
		message=rd.getMsg();
		// Any code not listed here leaves msg.what at 0 or 555.
		if(code==200){
			//反馈成功
			msg.what = 200;

		}else if(code==101){
			//系统错误
			msg.what = 101;
		}else if(code==115){
			//登陆失败
			msg.what = 115;
		}else if(code==97){
			msg.what = 97;
		}else if(code==98){
			msg.what = 98;
		}else if(code==99){
			msg.what = 99;
		}

		handler.sendMessage(msg);

	}
}
