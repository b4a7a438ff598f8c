/*
 * Re-runs a login check in the background with the phone and password the application object
 * already holds. onCreate captures those credentials once. Each start command calls login, which
 * validates them, builds a sorted parameter map and its signature, and sends the check on a new
 * thread. The worker posts a message to the handler only when the returned user id differs from
 * the stored one.
 */
package com.gardano.yzw;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.Util;

import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class AutoLoginService extends Service {
	UserBean user;
	String password;
	String userid;
	String phone;

	Handler hander = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();
		password = YZApplication.getInstance().getPass();

		user = YZApplication.getInstance().getLoggedInUser();
		// phone stays null when nobody is logged in, so login then returns at its first check and
		// never reads user.
		if (user != null) {
			userid = user.getUser_id();
			phone = Util.getUserPhone(user.getPhone());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		login();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void login() {

		if (phone == null || phone.length() == 0 || password == null
				|| password.length() == 0) {
			return;
		}
		LogUtils.SystemOut("autologinservice_start");
		// isRight runs twice here. Any non-empty result stops the login and is shown as a toast,
		// including the single space that a bad phone gives.
		if (!"".equals(isRight())) {
			ToastUtils.show(isRight());
			return;
		}

		// A TreeMap sorts its keys, so the params and the signature always list password before
		// phone.
		Map<String, String> map = new TreeMap();
		map.put("phone", phone);
		map.put("password", password);
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				UserData userData = new UserData();
				ReturnData<UserBean> returnData = userData.checkLogin(param, sign);

				Message msg = Message.obtain();

				if (returnData.getData() != null) {
					UserBean newuser = returnData.getData();
					LogUtils.SystemOut("userdata: " + returnData.getData());
					// user is non-null here: phone is only set when user was, and the guard above
					// rejects a null phone.
					LogUtils.SystemOut("myuser: " + user.toString());
					if (!newuser.getUser_id().equals(userid)) {
						msg.what = 0;
						hander.sendMessage(msg);
					}
				}
			}
		});
		thread.start();

	}

	private String isRight() {
		String str = "";
		if (!Util.checkPhoneNum(phone)) {
			str = " ";
		} else if (!Util.checkPassword(password)) {
			str = getResources().getString(R.string.password_check_msg);
		}
		return str;
	}

}
