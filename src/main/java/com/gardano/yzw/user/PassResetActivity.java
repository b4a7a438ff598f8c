/*
 * Change-password screen. It checks the old password and two copies of a new one, then posts them
 * with the session token to the password-reset endpoint. Two text watchers share a single hint
 * label, and the submit handler only sends when that label is hidden, so the live checks gate the
 * request as well as the click checks. The server reply is parsed by hand. On success the
 * application's stored user and phone are replaced and the screen closes; code 115 brings up the
 * login dialog, and any other code shows the server message.
 */
package com.gardano.yzw.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.GsonUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.Util;

import java.util.Map;

import com.telratix.lib.util.ToastUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码界面
 *
 */
public class PassResetActivity extends YZBaseTitleActivity implements View.OnClickListener {
	private EditText etnewpass; // 第一次输入新密码
	private EditText etnewpassagain; // 第二次输入新密码
	private EditText metOldPass; // 当前密码
	/**
	 * Shared by both watchers, so it shows whichever message the most recently edited field
	 * produced.
	 */
	private TextView textView1; // 判断密码的格式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_reset);
		setTitle("修改密码");
	}

	@Override
	protected void initView() {
		findViewById(R.id.ap_btn_complete).setOnClickListener(this);
		this.metOldPass = (EditText) findViewById(R.id.ap_et_old_pass);
		this.etnewpass = (EditText) findViewById(R.id.ap_et_new_pass);
		this.etnewpassagain = (EditText) findViewById(R.id.ap_et_pass_again);
		this.textView1 = (TextView) findViewById(R.id.ap_textView1);
		changeListener();
	}

	/**
	 * The watchers need the fields already looked up, so this runs at the end of initView.
	 */
	private void changeListener() {
		// 设置新密码的实时监控
		etnewpass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Re-checked on every edit of the first field; an edit here does not compare it
				// again against the second field.
				if (!Util
						.checkPassword(s.toString())) {
					textView1.setVisibility(View.VISIBLE);
					textView1.setText(R.string.password_check_msg);
				} else {
					textView1.setVisibility(View.GONE);
				}
			}
		});

		// 两次输入的新密码比对
		etnewpassagain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Compares the full untrimmed strings, so "abc1" against "abc1 " counts as
				// different.
				if (!etnewpass.getText().toString()
						.equals(s.toString())) {
					textView1.setVisibility(View.VISIBLE);
					textView1.setText("两次输入的新密码不同");
				} else {
					textView1.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ap_btn_complete:
			String newpass = etnewpass.getText().toString();
			String newpassagain = etnewpassagain.getText().toString();
			// Only the old password is trimmed; the new passwords are sent exactly as typed.
			String oldpass = metOldPass.getText().toString().trim();

			if (TextUtils.isEmpty(oldpass)) {
				ToastUtils.show("原密码不能为空");
				break;
			}
			if (newpass.equals("") || newpassagain.equals("")) {
				ToastUtils.show("新密码不能为空");
				break;
			} else if (!newpass.equals(newpassagain)) {
				ToastUtils.show("两次输入的新密码不同");
				break;
			} else if (!Util
					.checkPassword(newpass)) {
				ToastUtils.show(R.string.password_check_msg);
				etnewpass.setText("");
				etnewpassagain.setText("");
				break;
			} else if (!textView1.isShown()) {
				ModifyPass(oldpass, newpass);
				break;
			}
			break;
		default:
			break;
		}
	}

	// 调用后台借口，修改密码
	private void ModifyPass(String oldpass, String newpass) {
		// map and params are reused across requests, so they are cleared first to drop entries
		// from earlier calls.
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("old_password", oldpass);
		map.put("password", newpass);
		params.clear();
		params.put("param", Util.getParams(map));
		// The sign is computed over the same three entries that are serialized into param.
		params.put("sign", Util.getSign(map));
		updata(params);
	}

	private void updata(final Map<String, String> params) {
		showProgressDialog();
		sendPost4ListAuthRequest(Config
				.getInstance().U_PWD_RESET, params,
				new BaseAuth4ListResponseListener<UserBean>(
						PassResetActivity.this) {
					@Override
					protected void processEmptyData(String response) {
						dismissDialog();
						ToastUtils.show(getString(2131230792) + " 请重试");
					}
					@Override
					protected void processData(String response) {
						dismissDialog();
						resolvePassreset(response);
					}
				});
	}

	private void resolvePassreset(String response) {
		ReturnData<UserBean> rd = new ReturnData<>();
		try {
			JSONObject obj = new JSONObject(response);
			rd.setCode(obj.getString("code"));
			rd.setMsg(obj.getString("msg"));
			String code = rd.getCode();
			// Codes are compared as text, so only the exact string "200" counts as success.
			if (rd.getCode().equals("200")) {
				// With org.json, getString throws when "data" is absent, so that case ends in the
				// catch block rather than the else branch.
				String data = obj.getString("data");
				if (data != null) {
					UserBean u = GsonUtils.fromJson(data, UserBean.class);
					rd.setData(u);
				} else {
					ToastUtils.show("网络错误");
				}

				if (rd.getData() != null) {
					UserBean u = rd.getData();

					YZApplication.getInstance().updateUser(u);
					YZApplication.getInstance()
							.updateUserPhone(u.getPhone());
					// The screen closes only after the user and phone have been stored.
					finish();
				}
			} else if (TextUtils.equals(code, "115")) {// 用户登陆过期
				Util.showLoginDialog(PassResetActivity.this);
			} else {
				ToastUtils.show(rd.getMsg());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show("网络错误");
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with the reset URL, so a reset still pending when the screen is
		// destroyed is dropped.
		YZApplication.getInstance().cancelPendingRequests(Config.getInstance().U_PWD_RESET);
	}
}
