/*
 * Edits the user's nickname. onStart fills the field with the stored name. nameWatcher checks each
 * edit against the user's phone number and a width limit. The confirm button re-checks the trimmed
 * text before saveName posts it, and a successful response stores the returned user and closes the
 * screen.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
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

/**
 * 重置昵称
 *
 */
public class NameResetActivity extends BaseTitleActivity {
    EditText nameInput;
    /**
     * Refreshed in each onStart and cleared in onDestroy; it is used only to fill the field.
     */
    UserBean currentUser;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_namereset);
        setTitleBarBackground(R.color.title_orange);
        setTitleRes(R.string.str_reset_name);

        setRightTextRes(R.string.str_queding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone check runs before the empty check. Both compare the trimmed text,
                // which is also the value sent in saveName.
                if (TextUtils.equals(nameInput.getText().toString().trim(), YZApplication.getInstance().getUserPhone())) {
                    ToastUtils.show(R.string.str_text_limit_phone);
                } else if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    ToastUtils.show("请输入用户昵称");
                } else {
                    saveName();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so returning to the screen replaces any unsaved edit with the
        // stored name. setText also passes through nameWatcher, so the same phone and width checks
        // apply to the stored name.
        currentUser = YZApplication.getInstance().getLoggedInUser();
        if (null != currentUser) {
            nameInput.setText(currentUser.getName() == null ? "" : currentUser.getName());
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        nameInput = (EditText) findViewById(R.id.anr_et_name);
        // nameWatcher is a field initialised when the activity is constructed, so it already
        // exists here.
        nameInput.addTextChangedListener(nameWatcher);
    }

    private void saveName(){
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        // The same trimmed text that the confirm button checked is sent.
        headers2.put("name", nameInput.getText().toString().trim());
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        postRequestWithListener(ApiUrls.getInstance().editUserInfoUrl, params2, new JsonResponseHandler(NameResetActivity.this, UserBean.class){
            @Override
            protected void onSuccess(Serializable obj) {
                handleResult((UserBean) obj);
            }

            @Override
            protected void onSuccess(ArrayList arr) {

            }

            @Override
            protected void onFailure(String msg) {
                hideLoading();
                ToastUtils.show(R.string.net_no);
            }

            @Override
            protected void onMsg(String msg, String code) {
                hideLoading();
                ToastUtils.show(msg);
            }

            protected void handleResult(UserBean user){
                // Both stores are updated from the response before the screen closes.
                YZApplication.getInstance().saveUser(user);
                YZApplication.getInstance().saveUserInfo(user);
                ToastUtils.show(R.string.str_namereset_success);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.show(R.string.net_no);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentUser = null;
        RequestManager.cancel(ApiUrls.getInstance().editUserInfoUrl);
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        // The trimmed text captured in onTextChanged, which runs before afterTextChanged for the
        // same edit.
        private String currentText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s.toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(currentText)) {
                // 不能输入手机号
                if (TextUtils.equals(currentText, YZApplication.getInstance().getUserPhone())) {
                    ToastUtils.show(R.string.str_text_limit_phone);
                    return;
                } else {
                    // If the shortened text differs, it replaces the field and the cursor moves to
                    // its end. That setText re-enters this watcher with the shortened text.
                    String temp = CommonUtils.truncateToWidth(currentText);

                    if (!TextUtils.isEmpty(temp) && !temp.equals(currentText)) {
                        ToastUtils.show(R.string.str_text_limit);
                        nameInput.setText(temp);
                        nameInput.setSelection(temp.length());
                    }
                }
            } else if (TextUtils.isEmpty(currentText)) {
                ToastUtils.show("请输入用户昵称");
            }
        }
    };
}
