/*
 * Runs the sign-up screen: it collects a phone number, an SMS code, a password and a fourth field,
 * checks them as the user types and again on submit, and posts them to the server. Four
 * TextWatchers update inline hint labels and the submit button's background, and focus listeners
 * hide those hints. A code request goes first; when it succeeds, countdownHandler starts a
 * countdown that blocks further code requests. A successful registration stores the returned
 * UserBean in YZApplication and closes the screen. onDestroy stops the countdown and cancels both
 * requests.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseNetworkActivity;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class RegisterActivity extends BaseNetworkActivity implements
		View.OnClickListener {

	EditText passwordInput, passwordAgainInput, vcodeInput, phoneInput;
	TextView sendVcodeView, agreementLink;
	TextView phoneHint, vcodeHint;
	TextView passwordHint;
	ImageView vcodeIcon;
	Button submitButton;
	CheckBox agreeCheckBox;

	/**
	 * Seconds left before another code can be requested. The handler decrements it before showing
	 * it and sets it back to 60 when it reaches zero.
	 */
	private int countdownSeconds = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setupViews();
	}

	@Override
	public void onClick(View v) {
		// The flower icon and the "send code" text share one action, so either view starts a code
		// request.
		switch (v.getId()) {
		case R.id.ar_iv_back:
			goBack();
			break;
		case R.id.ar_iv_flower:
		case R.id.ar_tv_send_vcode:
			onVcodeClick();
			break;
		case R.id.ar_rb_agree:
			onAgreeToggled();
			break;
		case R.id.ar_tv_xieyi:
			openAgreement();
			break;
		case R.id.ar_register_submit:
			onSubmitClick();
			break;
		}
	}

	public void goBack() {
		this.finish();
	}

	/**
	 * The base setupViews runs first, then the views are looked up. addTextWatchers and
	 * addFocusListeners must come after the lookups because their listeners use the fields
	 * assigned here.
	 */
	@Override
	protected void setupViews() {
		super.setupViews();
		View titleBar = findViewById(R.id.iui_iv_user_name);
		titleBar.setVisibility(View.GONE);
		// On the first call agreementLink is still null, so the else branch looks it up. Either
		// way the agreement text is drawn underlined.
		if (agreementLink != null) {
			agreementLink.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
		} else {
			agreementLink = (TextView) findViewById(R.id.ar_tv_xieyi);
			agreementLink.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
		}
		passwordInput = (EditText) findViewById(R.id.ar_et_pwd);
		passwordAgainInput = (EditText) findViewById(R.id.ar_et_pwd_again);
		phoneInput = (EditText) findViewById(R.id.ar_et_phone);
		vcodeInput = (EditText) findViewById(R.id.ar_et_vcode);
		vcodeIcon = (ImageView) findViewById(R.id.ar_iv_flower);
		sendVcodeView = (TextView) findViewById(R.id.ar_tv_send_vcode);
		agreeCheckBox = (CheckBox) findViewById(R.id.ar_rb_agree);
		agreementLink = (TextView) findViewById(R.id.ar_tv_xieyi);
		passwordHint = (TextView) findViewById(R.id.ar_tv_hint_pass);
		phoneHint = (TextView) findViewById(R.id.ar_tv_hint_phone);
		vcodeHint = (TextView) findViewById(R.id.ar_tv_hint_vcode);
		submitButton = (Button) findViewById(R.id.ar_register_submit);

		findViewById(R.id.ar_iv_back).setOnClickListener(this);
		findViewById(R.id.ar_tv_xieyi).setOnClickListener(this);
		findViewById(R.id.ar_rb_agree).setOnClickListener(this);
		findViewById(R.id.ar_iv_flower).setOnClickListener(this);
		findViewById(R.id.ar_tv_send_vcode).setOnClickListener(this);
		findViewById(R.id.ar_register_submit).setOnClickListener(this);
		addTextWatchers();
		addFocusListeners();
	}

	/**
	 * Each watcher re-runs its field's format check after every edit, shows or hides that field's
	 * hint, and then recomputes the submit background from all four fields.
	 */
	private void addTextWatchers() {
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int befor,
					int count) {
				updateSubmitByInput(phoneInput);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The hint stays visible while the trimmed text fails CommonUtils.isPhoneNumber,
				// including while the field is empty.
				if (!CommonUtils.isPhoneNumber(phoneInput.getText().toString()
						.trim())) {
					phoneHint.setText(R.string.str_input_correct_phone);
					phoneHint.setVisibility(View.VISIBLE);
				} else {
					phoneHint.setVisibility(View.GONE);
				}
				updateSubmitState();
			}
		});
		vcodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitByInput(vcodeInput);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!CommonUtils.isVerifyCode(vcodeInput.getText().toString()
						.trim())) {
					vcodeHint.setText(R.string.str_vcode_check_msg_four);
					vcodeHint.setVisibility(View.VISIBLE);
				} else {
					vcodeHint.setVisibility(View.GONE);
				}
				updateSubmitState();
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitByInput(passwordInput);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!CommonUtils.isPasswordValid(passwordInput.getText()
						.toString().trim())) {
					passwordHint.setText(R.string.password_check_msg);
					passwordHint.setVisibility(View.VISIBLE);
				} else {
					passwordHint.setVisibility(View.GONE);
				}
				updateSubmitState();
			}
		});
		passwordAgainInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitByInput(passwordAgainInput);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Only text longer than 12 trimmed characters is passed through
				// CommonUtils.toHalfWidth. The result replaces the field only when it differs from
				// the raw, untrimmed text.
				if (passwordAgainInput.getText().toString().trim().length() > 12) {
					String data = CommonUtils
							.toHalfWidth(passwordAgainInput.getText()
									.toString().trim());
					// setText calls this watcher again. This comparison skips a second rewrite
					// once the field already holds the converted text, and setSelection puts the
					// cursor back at the end.
					if (!data.equals(passwordAgainInput.getText().toString())) {
						passwordAgainInput.setText(data);
						passwordAgainInput.setSelection(data.length());
					}
				}

				updateSubmitState();
			}
		});
	}

	/**
	 * Losing focus hides a field's hint; gaining focus does not show it again until the next edit.
	 * The phone and code fields use their own hints, but the two password fields share
	 * passwordHint.
	 */
	private void addFocusListeners() {
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					phoneHint.setVisibility(View.GONE);
				}
			}
		});
		vcodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					vcodeHint.setVisibility(View.GONE);
				}
			}
		});
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					passwordHint.setVisibility(View.GONE);
				}
			}
		});
		passwordAgainInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the fourth field gains focus, the shared passwordHint shows the
				// str_text_limit_new message, replacing any password-format message.
				if (!hasFocus) {
					passwordHint.setVisibility(View.GONE);
				} else {
					passwordHint.setVisibility(View.VISIBLE);
					passwordHint.setText(R.string.str_text_limit_new);
				}
			}
		});
	}

	private void updateSubmitByInput(EditText input) {
		if (!TextUtils.isEmpty(input.getText().toString().trim())) {
			submitButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
		} else {
			submitButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
		}
	}

	/**
	 * The background is the enabled image only when the agreement box is checked and all four
	 * trimmed fields are non-empty. Only the look changes; taps still reach onSubmitClick, which
	 * validates again.
	 */
	private void updateSubmitState() {
		String passwordStr = passwordInput.getText().toString().trim();
		String password2Str = passwordAgainInput.getText().toString().trim();
		String phoneStr = phoneInput.getText().toString().trim();
		String vcodeStr = vcodeInput.getText().toString().trim();
		if (agreeCheckBox.isChecked() && !TextUtils.isEmpty(passwordStr)
				&& !TextUtils.isEmpty(phoneStr)
				&& !TextUtils.isEmpty(password2Str)
				&& !TextUtils.isEmpty(vcodeStr)) {
			submitButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
		} else {
			submitButton
					.setBackgroundResource(R.drawable.ic_bg_login_unenabled);
		}
	}

	/**
	 * Message 200 starts the countdown and 2002 is each later one-second tick. Both decrement
	 * countdownSeconds before showing it, so starting at 60 the first label is "59s", and after
	 * about 59 seconds the label becomes the resend text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent once, by a successful code request, so the "code sent" toast appears only on
			// the first tick.
			case 200:
				sendVcodeView.setText(--countdownSeconds + "s");
				ToastUtils.showToast(R.string.str_yifasong_vcode);
				if (countdownSeconds > 0) {
					sendVcodeView.setEnabled(false);
					vcodeIcon.setEnabled(false);
					// Each tick posts the next tick one second later. While the count is above
					// zero, both triggers stay disabled and unclickable.
					this.sendMessageDelayed(this.obtainMessage(2002), 1000);
					sendVcodeView.setClickable(false);
					vcodeIcon.setClickable(false);
				} else {
					sendVcodeView.setText(R.string.str_resend);
					countdownSeconds = 60;
					sendVcodeView.setEnabled(true);
					vcodeIcon.setEnabled(true);
					sendVcodeView.setClickable(true);
					vcodeIcon.setClickable(true);
				}
				break;
			case 2002:
				sendVcodeView.setText(--countdownSeconds + "s");
				if (countdownSeconds > 0) {
					sendVcodeView.setEnabled(false);
					sendVcodeView.setClickable(false);
					vcodeIcon.setClickable(false);
					vcodeIcon.setEnabled(false);
					this.sendMessageDelayed(this.obtainMessage(2002), 1000);
				} else {
					sendVcodeView.setText(R.string.str_resend);
					countdownSeconds = 60;
					sendVcodeView.setEnabled(true);
					vcodeIcon.setEnabled(true);
					sendVcodeView.setClickable(true);
					vcodeIcon.setClickable(true);
				}
				break;
			}
		}
	};

	public void openAgreement() {
		IntentUtils.startActivitySlideRight(this, AgreementActivity.class);
	}

	/**
	 * Unchecking greys the button at once. Checking recomputes it, because the fields may still be
	 * incomplete.
	 */
	public void onAgreeToggled() {
		if (agreeCheckBox.isChecked()) {
			updateSubmitState();
		} else {
			submitButton
					.setBackgroundResource(R.drawable.ic_bg_login_unenabled);
		}
	}

	public void onVcodeClick() {
		// A running countdown leaves the views disabled, so taps during it do nothing.
		if (!sendVcodeView.isEnabled() || !vcodeIcon.isEnabled()) {
			return;
		}
		String phoneStr = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(phoneStr)) {
			ToastUtils.showToast(R.string.str_nullphone);
		} else if (!CommonUtils.isPhoneNumber(phoneStr)) {
			ToastUtils.showToast(getResources().getString(
					R.string.str_input_correct_phone));
		} else {
			requestVcode(phoneStr);
		}
	}

	/**
	 * The checks run in a fixed order and the first failure shows its message and stops, so each
	 * tap reports one problem. An invalid password shows the inline hint instead of a toast.
	 */
	public void onSubmitClick() {
		String phoneStr = phoneInput.getText().toString().trim();
		String vcodeStr = vcodeInput.getText().toString().trim();
		String passwordStr = passwordInput.getText().toString().trim();
		String checkPasswordStr = passwordAgainInput.getText().toString()
				.trim();
		// For example, a valid phone with an empty code field stops at the str_vcode_cant_null
		// toast, and the password fields are not examined.
		if (TextUtils.isEmpty(phoneStr)) {
			ToastUtils.showToast(R.string.str_nullphone);
		} else if (!CommonUtils.isPhoneNumber(phoneStr)) {
			ToastUtils.showToast(getResources().getString(
					R.string.str_input_correct_phone));
		} else if (vcodeStr.equals("")) {
			ToastUtils.showToast(R.string.str_vcode_cant_null);
		} else if (!CommonUtils.isPasswordValid(passwordInput.getText()
				.toString().trim())) {
			passwordHint.setText(R.string.password_check_msg);
			passwordHint.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(passwordAgainInput.getText().toString()
				.trim(), phoneStr)) {
			// The fourth field is rejected when it equals the trimmed phone number.
			ToastUtils.showToast(R.string.str_text_limit_phone);
		} else if (TextUtils.isEmpty(passwordAgainInput.getText().toString()
				.trim())) {
			ToastUtils.showToast(R.string.str_input_name);
		} else if (!CommonUtils.toHalfWidth(
				passwordAgainInput.getText().toString().trim()).equals(
				checkPasswordStr)) {
			// The fourth field is rejected when CommonUtils.toHalfWidth would change its trimmed
			// text.
			ToastUtils.showToast(R.string.str_text_limit);
		} else if (!agreeCheckBox.isChecked()) {
			ToastUtils.showToast(R.string.str_xieyi_cannot_null);
		} else {
			// The fourth field's trimmed value is passed as realName and sent under "name".
			submitRegister(phoneStr, passwordStr, vcodeStr, checkPasswordStr);
		}

	}

	/**
	 * 功能：提交注册 参数：手机号，密码，验证码，姓名
	 */
	private void submitRegister(String phoneStr, String passwordStr,
			String vcodeStr, String realName) {
		// params and headers are shared with requestVcode. Clearing them keeps keys from that
		// request, such as "type", out of this one.
		params.clear();
		headers.clear();
		params.put("phone", phoneStr);
		params.put("smscode", vcodeStr);
		params.put("password", passwordStr);
		params.put("name", realName);
		// Both header values are computed from the finished params map, so every key must be put
		// in before these two lines.
		headers.put("param", SignUtil.encryptParams(params));
		headers.put("sign", SignUtil.buildSign(params));
		showLoading();
		postRequestWithListener(ApiUrls.getInstance().registerNewUrl, headers,
				new JsonResponseHandler(RegisterActivity.this,
						UserBean.class) {

					@Override
					protected void onSuccess(Serializable t) {
						handleUserSuccess((UserBean) t);
					}

					@Override
					protected void onFailure(String msg) {
						hideLoading();
						ToastUtils.showToast(R.string.net_no);
					}

					@Override
					protected void onMsg(String message, String retCode) {
						hideLoading();
						ToastUtils.showToast(message);
					}

					@Override
					protected void onSuccess(ArrayList t) {

					}

					protected void handleUserSuccess(UserBean user) {
						hideLoading();
						ToastUtils.showToast(R.string.str_register_success);
						YZApplication.getInstance().saveUserPhone(
								user.getPhone());
						YZApplication.getInstance().saveUserInfo(user);
						YZApplication.getInstance().saveUser(user);
						// The user is stored through three YZApplication calls before the screen
						// closes, so the next screen can read them.
						RegisterActivity.this.finish();
					}

				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						ToastUtils.showToast(R.string.net_no);
					}
				});
	}

	/*
	 * 请求验证码
	 */
	private void requestVcode(String phone) {
		// The type value "1" goes along with the phone in the signed request.
		params.clear();
		params.put("phone", phone);
		params.put("type", "1");
		headers.clear();
		headers.put("param", SignUtil.encryptParams(params));
		headers.put("sign", SignUtil.buildSign(params));
		showLoading();
		postRequestWithListener(ApiUrls.getInstance().resendUrl, headers,
				new JsonResponseHandler(RegisterActivity.this,
						String.class) {

					@Override
					protected void onSuccess(Serializable t) {
						handleVcodeSuccess((String) t);
					}

					@Override
					protected void onFailure(String msg) {
						hideLoading();
						ToastUtils.showToast(R.string.net_no);
					}

					@Override
					protected void onMsg(String message, String retCode) {
						hideLoading();
						ToastUtils.showToast(message);
					}

					@Override
					protected void onSuccess(ArrayList t) {

					}

					protected void handleVcodeSuccess(String data) {
						hideLoading();
						Message message = Message.obtain();
						message.what = 200;
						// The countdown starts only after the server accepts the request. Network
						// errors and server messages leave the trigger enabled.
						countdownHandler.sendMessage(message);
					}

				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						ToastUtils.showToast(R.string.net_no);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending ticks are removed before the handler is cleared, so no queued message reaches
		// the views after the activity is destroyed.
		if (countdownHandler != null) {
			countdownHandler.removeMessages(2002);
			countdownHandler.removeMessages(200);
		}
		countdownHandler = null;
		countdownSeconds = 0;
		// Any code or registration request still in flight is cancelled through RequestManager,
		// using its URL.
		RequestManager.cancelRequest(ApiUrls.getInstance().resendUrl);
		RequestManager.cancelRequest(ApiUrls.getInstance().registerNewUrl);
	}
}
