/*
 * Resets a forgotten password using a phone number and an SMS code. The user enters a phone
 * number, asks for a code, then types the code and the new password twice. While the user types,
 * watchers on each field show one shared hint and restyle the submit button. Asking for a code
 * posts an encrypted, signed request, and only its success starts a handler-driven countdown that
 * keeps the send controls disabled for about a minute. Submitting validates all fields again and
 * posts the reset; on success the returned user is stored in the application and the screen
 * closes. Destroying the activity stops the countdown and cancels a pending code request.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseNetworkActivity;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PassFindActivity extends BaseNetworkActivity implements View.OnClickListener {

    EditText passwordInput;
    EditText confirmPasswordInput;
    EditText phoneInput;
    EditText vcodeInput;
    ImageView sendVcodeIcon;
    TextView sendVcodeButton;
    TextView hintText;
    Button submitButton;
    /**
     * Optional phone number from the launching intent, used once to prefill the phone field.
     */
    String phoneNumber;
    /**
     * Seconds left before a new code can be requested. It is decremented before each display and
     * reset to 60 when it reaches zero.
     */
    private int countdown = 60;

    // 200: verification code sent, 2002: countdown tick
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the Looper of the thread that constructs it, and
            // activities are built on the main thread, so this code can touch views. Timing
            // example: message 200 shows 59s and schedules 2002, and each 2002 shows one less. The
            // message that brings countdown to 0 arrives 59 seconds after the first; it replaces
            // 0s with the resend text and re-enables both controls.
            switch (msg.what) {
                case 200: {
                    // Unlike a tick, this case also toasts that the code was sent; otherwise both
                    // cases follow the same rules.
                    sendVcodeButton.setText(--countdown + "s");
                    ToastUtils.showToast(R.string.str_yifasong_vcode);
                    if (countdown > 0) {
                        sendVcodeButton.setEnabled(false);
                        sendVcodeIcon.setEnabled(false);
                        // Each tick schedules the next one, so the chain stops only when countdown
                        // reaches 0 or when onDestroy removes the pending messages.
                        sendEmptyMessageDelayed(2002, 1000);
                        sendVcodeButton.setClickable(false);
                        sendVcodeIcon.setClickable(false);
                    } else {
                        sendVcodeButton.setText(R.string.str_resend);
                        countdown = 60;
                        sendVcodeButton.setEnabled(true);
                        sendVcodeIcon.setEnabled(true);
                        sendVcodeButton.setClickable(true);
                        sendVcodeIcon.setClickable(true);
                    }
                }
                break;
                case 2002:
                    sendVcodeButton.setText(--countdown + "s");
                    if (countdown > 0) {
                        sendVcodeButton.setEnabled(false);
                        sendVcodeButton.setClickable(false);
                        sendVcodeIcon.setClickable(false);
                        sendVcodeIcon.setEnabled(false);
                        sendEmptyMessageDelayed(2002, 1000);
                    } else {
                        sendVcodeButton.setText(R.string.str_resend);
                        countdown = 60;
                        sendVcodeButton.setEnabled(true);
                        sendVcodeIcon.setEnabled(true);
                        sendVcodeButton.setClickable(true);
                        sendVcodeIcon.setClickable(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_find);
        setupViews();
        // setupViews must run first because the prefill below writes into phoneInput.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phoneNumber = bundle.getString("phonenumber");
        }
        if (phoneNumber != null) {
            phoneInput.setText(phoneNumber);
        } else {
            phoneInput.setText("");
        }
        // The watchers are attached after the prefill, so the prefilled number does not trigger
        // the hint or the button restyling until the user edits a field.
        bindWatchers();
    }

    /**
     * The checks run in order: code present, password present, passwords equal, phone present,
     * phone format. The first failure shows a toast and nothing is sent. Passwords are compared
     * after trimming.
     */
    public void submit() {
        String phoneNumb = phoneInput.getText().toString().trim();
        String vcodeString = vcodeInput.getText().toString().trim();
        String passwordString = passwordInput.getText().toString().trim();
        if (vcodeString.equals("")) {
            ToastUtils.showToast(R.string.str_vcode_cant_null);
            return;
        }
        if (TextUtils.isEmpty(passwordString)) {
            ToastUtils.showToast(R.string.password_check_msg);
            return;
        }
        // Only password presence is checked here; the format check through isPasswordValid happens
        // only in the watchers, where it shows a hint.
        if (!TextUtils.equals(passwordString, confirmPasswordInput.getText().toString().trim())) {
            ToastUtils.showToast(R.string.str_pwd_not_yiyang);
        } else if (TextUtils.isEmpty(phoneNumb)) {
            ToastUtils.showToast(R.string.str_nullphone);
        } else if (!CommonUtils.isPhoneNumber(phoneNumb)) {
            ToastUtils.showToast(getResources().getString(R.string.str_input_correct_phone));
        } else {
            // All three arguments are trimmed, so leading or trailing spaces in the password never
            // reach the server.
            resetPassword(phoneNumb, passwordString, vcodeString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apf_iv_back:
                finish();
                break;
            case R.id.apf_tv_send_vcode:
            // The text button and the flower icon both request a code.
            case R.id.apf_iv_flower:
                sendVcode();
                break;
            case R.id.apf_submit:
                submit();
                break;
            default:
                break;
        }
    }

    public void sendVcode() {
        // Both controls are disabled during the countdown, so a tap at that time does nothing and
        // shows no toast.
        if (sendVcodeButton.isEnabled() && sendVcodeIcon.isEnabled()) {
            // vcodeString holds the trimmed phone number here, validated the same way as in
            // submit.
            String vcodeString = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(vcodeString)) {
                ToastUtils.showToast(R.string.str_nullphone);
            } else if (!CommonUtils.isPhoneNumber(vcodeString)) {
                ToastUtils.showToast(getResources().getString(R.string.str_input_correct_phone));
            } else {
                requestVcode(vcodeString);
            }
        }
    }

    private void requestVcode(String phone) {
        // params and headers are maps inherited from the base activity and reused across requests,
        // so both are cleared first. The posted map holds only the encrypted param and its sign,
        // both derived from params.
        params.clear();
        params.put("phone", phone);
        params.put("type", "2");
        headers.clear();
        headers.put("param", SignUtil.encryptParams(params));
        headers.put("sign", SignUtil.buildSign(params));
        // Replies routed to onMsg hide the loading view and toast the server text without starting
        // the countdown, so the send controls stay enabled.
        postRequest(ApiUrls.getInstance().resendUrl, headers, new JsonResponseHandler(this, String.class) {
            @Override
            protected void onSuccess(Serializable t) {
                onVcodeSent((String) t);
            }

            @Override
            protected void onMsg(String msg, String ret) {
                PassFindActivity.this.hideLoading();
                ToastUtils.showToast(msg);
            }

            @Override
            protected void onSuccess(ArrayList t) {

            }

            // The response string is not used; a success only posts message 200, which starts the
            // countdown on the main thread.
            protected void onVcodeSent(String s) {
                Message msg = Message.obtain();
                msg.what = 200;
                countdownHandler.sendMessage(msg);
            }

            @Override
            protected void onFailure(String msg) {

            }
        });
    }

    /**
     * Clearing both shared maps first keeps the phone and type keys of an earlier code request out
     * of this payload.
     */
    private void resetPassword(String phone, String password, String smscode) {
        params.clear();
        headers.clear();
        params.put("phone", phone);
        params.put("smscode", smscode);
        params.put("password", password);
        headers.put("param", SignUtil.encryptParams(params));
        headers.put("sign", SignUtil.buildSign(params));
        postRequest(ApiUrls.getInstance().resetPasswordUrl, headers, new JsonResponseHandler(this, UserBean.class) {
            @Override
            protected void onSuccess(Serializable t) {
                onPasswordReset((UserBean) t);
            }

            @Override
            protected void onMsg(String msg, String ret) {
                PassFindActivity.this.hideLoading();
                ToastUtils.showToast(msg);
            }

            // Stores the returned phone number and user info in the application, then closes the
            // screen.
            protected void onPasswordReset(UserBean userBean) {
                YZApplication.getInstance().saveUserPhone(userBean.getPhone());
                YZApplication.getInstance().saveUserInfo(userBean);
                PassFindActivity.this.finish();
            }

            @Override
            protected void onSuccess(ArrayList t) {

            }

            @Override
            protected void onFailure(String msg) {

            }
        });
    }

    /**
     * All four fields follow one pattern. onTextChanged calls onInputChanged; afterTextChanged
     * checks that field's trimmed text, shows or hides the one shared hint, then recomputes the
     * button background. Because the hint is shared, it reflects only the field edited last, and
     * losing focus in any field hides it.
     */
    private void bindWatchers() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PassFindActivity.this.onInputChanged(phoneInput);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!CommonUtils.isPhoneNumber(phoneInput.getText().toString().trim())) {
                    hintText.setText(R.string.str_input_correct_phone);
                    hintText.setVisibility(View.VISIBLE);
                } else {
                    hintText.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }
        });
        vcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PassFindActivity.this.onInputChanged(vcodeInput);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!CommonUtils.isVerifyCode(vcodeInput.getText().toString().trim())) {
                    hintText.setText(R.string.str_vcode_check_msg);
                    hintText.setVisibility(View.VISIBLE);
                } else {
                    hintText.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                PassFindActivity.this.onInputChanged(passwordInput);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (!CommonUtils.isPasswordValid(passwordInput.getText().toString().trim())) {
                    hintText.setText(R.string.password_check_msg);
                    hintText.setVisibility(View.VISIBLE);
                } else {
                    hintText.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }
        });
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                PassFindActivity.this.onInputChanged(confirmPasswordInput);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The confirm field is checked for password format only; its equality with the
                // first password is checked in submit.
                if (!CommonUtils.isPasswordValid(confirmPasswordInput.getText().toString().trim())) {
                    hintText.setText(R.string.password_check_msg);
                    hintText.setVisibility(View.VISIBLE);
                } else {
                    hintText.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }
        });
        // Each focus listener only hides the hint when its field loses focus. Regaining focus does
        // not bring the hint back until the next edit.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hintText.setVisibility(View.GONE);
                }
            }
        });
        vcodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hintText.setVisibility(View.GONE);
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hintText.setVisibility(View.GONE);
                }
            }
        });
        confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hintText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs from onTextChanged, which fires before afterTextChanged on the same edit, so whatever
     * background is set here is then replaced by updateSubmitButton.
     */
    private void onInputChanged(EditText v) {
        if (!TextUtils.isEmpty(v.getText().toString().trim())) {
            submitButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
        } else {
            submitButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
        }
    }

    /**
     * Only the background changes: the button stays clickable when fields are empty, and submit
     * repeats the checks and toasts the first failure. Example: with the phone, the code and one
     * password filled but the confirm field empty, the button gets the unenabled background.
     */
    private void updateSubmitButton() {
        String pass1 = passwordInput.getText().toString().trim();
        String pass2 = confirmPasswordInput.getText().toString().trim();
        String phoneString = phoneInput.getText().toString().trim();
        String vcodeString = vcodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(pass1) || TextUtils.isEmpty(phoneString) || TextUtils.isEmpty(pass2) || TextUtils.isEmpty(vcodeString)) {
            submitButton.setBackgroundResource(R.drawable.ic_bg_login_unenabled);
        } else {
            submitButton.setBackgroundResource(R.drawable.ic_bg_login_enabled);
        }
    }

    @Override
    protected void setupViews() {
        passwordInput = (EditText) findViewById(R.id.apf_et_pwd);
        confirmPasswordInput = (EditText) findViewById(R.id.apf_et_pwd_again);
        phoneInput = (EditText) findViewById(R.id.apf_et_phone);
        vcodeInput = (EditText) findViewById(R.id.apf_et_vcode);
        sendVcodeIcon = (ImageView) findViewById(R.id.apf_iv_flower);
        sendVcodeButton = (TextView) findViewById(R.id.apf_tv_send_vcode);
        hintText = (TextView) findViewById(R.id.apf_tv_hint);
        submitButton = (Button) findViewById(R.id.apf_submit);
        // The back icon, the submit button, the flower icon and the send-code text all route to
        // onClick.
        findViewById(R.id.apf_iv_back).setOnClickListener(this);
        findViewById(R.id.apf_submit).setOnClickListener(this);
        findViewById(R.id.apf_iv_flower).setOnClickListener(this);
        findViewById(R.id.apf_tv_send_vcode).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both message kinds so that no countdown step touches the views of a destroyed
        // activity.
        if (countdownHandler != null) {
            countdownHandler.removeMessages(2002);
            countdownHandler.removeMessages(200);
        }
        countdown = 0;
        RequestManager.cancelRequest(ApiUrls.getInstance().resendUrl);
    }
}
