/*
 * Collects free-text feedback and posts it to the question endpoint for a logged-in user. A send
 * click first checks that the trimmed text is not empty, then either sends it or routes the user
 * to the login screen. Sending fills two pairs of maps inherited from the base activity, one for
 * the signature and one for the encrypted payload. Both go into a single post whose callbacks
 * either toast the server message or close the screen on success. The request is cancelled by URL
 * when the activity is destroyed.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class OpinionActivity extends BaseTitleActivity implements View.OnClickListener {

    private EditText contentInput;
    private Button sendButton;
    private String stringWithoutSpaces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion_feedback);
        setTitleRes(R.string.str_feedback);
        setTitleBarBackground(R.color.title_orange);
        setupViews();
    }

    @Override
    protected void setupViews() {
        contentInput = (EditText) findViewById(R.id.acof_et_content);
        sendButton = (Button) findViewById(R.id.acof_btn_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acof_btn_send:
                // Validate content
                if ("".equals(validateContent())) {
                    if (YZApplication.getInstance().isLoggedIn()) {
                        sendOpinion();
                    } else {
                        ToastUtils.showToast(R.string.str_not_login);
                        // When the user is not logged in, nothing is sent: the login screen opens
                        // and the typed feedback stays in the field for a later tap.
                        IntentUtils.startActivitySlideRight(this, LoginActivity.class);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }
                } else {
                    ToastUtils.showToast(validateContent());
                }
                break;
        }
    }

    private void sendOpinion() {
        // Holds the device model, the OS release and the app version name (prefixed with A) in one
        // readable line. The same string goes into both maps, so the sign and the payload agree on
        // it.
        String phoneInfo = "手机型号：" + android.os.Build.MODEL + ", 系统版本号：" + android.os.Build.VERSION.RELEASE + ", 客户端版本号：A" + CommonUtils.getVersionName(this);
        // headers2 feeds only the signature and holds the trimmed content before escaping; the
        // encrypted payload below holds the escaped form.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("content", contentInput.getText().toString().trim());
        headers2.put("phone_info", phoneInfo);
        headers2.put("vcode", CommonUtils.getVersionName(this));

        String lineSeparator = System.getProperty("line.separator");
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again. Example: a tab becomes a backslash followed by t, and a double
        // quote becomes a backslash followed by a quote.
        String content = contentInput.getText().toString().trim()
                .replace("\\", "\\\\")
                .replace(lineSeparator, "\\n")
                .replace("\b", "\\b")
                .replace("\t", "\\t")
                .replace("\f", "\\f")
                .replace("\r", "\\r")
                .replace("'", "\'")
                .replace("\"", "\\\"");

        // TreeMap iterates its keys in sorted order (content, phone_info, token, vcode), so the
        // encrypted payload does not depend on insertion order.
        Map<String, String> params = new TreeMap<>();
        params.put("token", YZApplication.getInstance().getToken());
        params.put("content", content);
        params.put("phone_info", phoneInfo);
        params.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(params));
        params2.put("sign", SignUtil.buildSign(headers2));
        postFeedback(params2);
    }

    private void postFeedback(Map<String, String> params) {
        postRequest(ApiUrls.getInstance().addQuestionUrl, params, new JsonResponseHandler(this, String.class) {
            @Override
            protected void onSuccess(Serializable t) {
                onFeedbackSent((String) t);
            }

            @Override
            protected void onMsg(String msg, String ret) {
                OpinionActivity.this.hideLoading();
                ToastUtils.showToast(msg);
            }

            @Override
            protected void onSuccess(ArrayList t) {

            }

            // The response string is not used: a success only shows a toast and closes the screen.
            protected void onFeedbackSent(String s) {
                ToastUtils.showToast("反馈成功");
                OpinionActivity.this.finish();
            }

            @Override
            protected void onFailure(String msg) {

            }
        });
    }

    private String validateContent() {
        stringWithoutSpaces = contentInput.getText().toString().trim();
        if ("".equals(stringWithoutSpaces)) {
            return getResources().getString(R.string.str_cannot_null);
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestManager.cancelRequest(ApiUrls.getInstance().addQuestionUrl);
    }
}
