/*
 * Lets a logged-in user change the password by entering the old password and the new one twice.
 * Watchers on the two new-password fields keep the passwordsMatch flag and a shared hint current
 * while the user types. The title bar's right text runs the full check and, if it passes, posts
 * the token, the old and new passwords and the app version as an encrypted, signed request. On
 * success the returned user is saved in the application and the screen closes. Destroying the
 * activity cancels a pending change request.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PassResetActivity extends BaseTitleActivity{

    EditText newPassword, confirmPassword;
    TextView hintText;
    private EditText oldPassword;
    /**
     * Set by both password watchers. It starts true, so submitting without ever editing the
     * confirm field relies on the equals check in checkAndChangePassword.
     */
    boolean passwordsMatch = true;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passreset);
        setTitleBarBackground(R.color.title_orange);
        setTitleRes(R.string.str_xiugaimima);
        setRightTextRes(R.string.str_queding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndChangePassword();
            }
        });
    }

    /**
     * Checks run in this order: old password present, both new fields present, new fields equal
     * (by flag and by direct comparison), format valid, and no hint on screen. Each failure shows
     * a toast and stops, except a visible hint, which stops the request without any toast.
     */
    private void checkAndChangePassword() {
        String newPass = newPassword.getText().toString().trim();
        String confirmPass = confirmPassword.getText().toString().trim();
        String oldPass = oldPassword.getText().toString().trim();
        if (TextUtils.isEmpty(oldPass)) {
            // Show a hint to user.
            ToastUtils.showToast(R.string.str_pwd_old_notnull);
        } else if (TextUtils.isEmpty(newPass) || TextUtils.isEmpty(confirmPass)) {
            // Show a hint to user.
            ToastUtils.showToast(R.string.str_pwd_new_notnull);
        } else if (!passwordsMatch || !newPass.equals(confirmPass)) {
            // Show a hint to user.
            ToastUtils.showToast(R.string.str_pwd_not_yiyang);
        } else if (!CommonUtils.isPasswordValid(newPass)) {
            ToastUtils.showToast(R.string.password_check_msg);
            // Clearing the fields fires both watchers. Clearing the new field first leaves it
            // unequal to the old confirm text; clearing the confirm field then sets the flag true
            // and hides the hint, so the line below sets the flag back to false. The next submit
            // stops at the empty-field check.
            newPassword.setText("");
            confirmPassword.setText("");
            passwordsMatch = false;
        } else if (!hintText.isShown()) {
            passwordsMatch = true;
            changePassword(oldPass, newPass);
        }
    }

    /**
     * headers2 feeds both the encrypted param and the sign here, so both cover the same four
     * fields; params2 is the map that gets posted.
     */
    private void changePassword(String oldPass, String newPass) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("old_password", oldPass);
        headers2.put("password", newPass);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        postRequest(ApiUrls.getInstance().modifyPasswordUrl, params2, new JsonResponseHandler(this, UserBean.class) {
            @Override
            protected void onSuccess(Serializable t) {
                onPasswordChanged((UserBean) t);
            }

            @Override
            protected void onMsg(String msg, String ret) {
                PassResetActivity.this.hideLoading();
                ToastUtils.showToast(msg);
            }

            @Override
            protected void onSuccess(ArrayList t) {

            }

            // Stores the returned user and phone number in the application before closing the
            // screen.
            protected void onPasswordChanged(UserBean userBean) {
                YZApplication.getInstance().saveUser(userBean);
                YZApplication.getInstance().saveUserPhone(userBean.getPhone());
                PassResetActivity.this.finish();
            }

            @Override
            protected void onFailure(String msg) {

            }
        });
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        oldPassword = (EditText) findViewById(R.id.ap_et_old_pass);
        newPassword = (EditText)findViewById(R.id.ap_et_new_pass);
        confirmPassword = (EditText)findViewById(R.id.ap_et_pass_again);
        hintText = (TextView)findViewById(R.id.ap_tv_hint);
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag tracks equality on every edit, but the hint shown here reflects only
                // the format check. A valid new password therefore hides any mismatch hint left by
                // the confirm field.
                passwordsMatch = s.toString().trim().equals(confirmPassword.getText().toString().trim());
                if (!CommonUtils.isPasswordValid(s.toString().trim())) {
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.password_check_msg);
                } else {
                    hintText.setVisibility(View.GONE);
                }
            }
        });

        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares against the current new password only when the confirm field changes.
                // The new-password watcher also updates passwordsMatch when that field changes.
                if (!newPassword.getText().toString().trim().equals(s.toString().trim())) {
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.str_pwd_not_yiyang);
                    passwordsMatch = false;
                } else {
                    passwordsMatch = true;
                    hintText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RequestManager.cancelRequest(ApiUrls.getInstance().modifyPasswordUrl);
    }
}
