/*
 * Collects the SMS code for the phone number passed in the launching intent, completes
 * registration with it, and lets the user request a new code. Verification and resend each run on
 * their own worker thread that calls UserData, turns errcode and code into a Message.what and
 * posts it to the main-thread handler. The handler dismisses the progress dialog and toasts, or on
 * success opens MainActivity. A 60-second countdown, driven by repeated 2002 messages, keeps the
 * resend button disabled between requests.
 */
package com.gardano.yzw.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.ui.activity.MainActivity;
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

public class VerifyActivity extends BaseTitleActivity implements View.OnClickListener{
    /**
     * Intent extra keys; the type value is forwarded as the "type" parameter of the verify
     * request.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String REGIST_PHONE = "registphone";

    private String registPhone, type;
    private TextView tvPhone;
    private EditText etVerifyCode;
    private Button btnOk,btnResend;
    private YZApplication yzapp;

    /**
     * Written by the worker threads before posting and read by the handler for toast text.
     */
    private int code, errcode;
    private String message;
    /**
     * Seconds left in the resend countdown; starts at 60 and is reset to 60 when it runs out.
     */
    private int seconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle!= null) {
            registPhone = bundle.getString(REGIST_PHONE);
            type = bundle.getString(EXTRA_TYPE);
        }

        LogUtils.SystemOut("========");
        LogUtils.SystemOut("bundledata: " + registPhone);
        yzapp = YZApplication.getInstance();
        setTitle("填写验证码");
        initView();
    }

    @Override
    protected void initView() {
        tvPhone = (TextView) findViewById(R.id.av_tv_phone);
        etVerifyCode = (EditText) findViewById(R.id.av_et_verify_code);
        btnOk = (Button) findViewById(R.id.av_btn_ok);
        btnResend = (Button) findViewById(R.id.av_btn_resend);
        btnResend.setText(this.seconds + "s");
        btnOk.setOnClickListener(this);
        btnResend.setOnClickListener(this);

        tvPhone.setText(registPhone);
        // Starts the countdown as soon as the screen opens; the first tick shows 59s.
        Message ms = new Message();
        ms.what = 2002;
        handler.sendMessage(ms);
    }

    @Override
    public void onClick(View v) {
        String phone, smscode, params, signs;

        switch (v.getId()) {
        case R.id.av_btn_resend:

            resendCode();
            break;
        case R.id.av_btn_ok:
            // The phone comes from the label, which holds the intent extra; only a code that is
            // empty after trimming is rejected.
            phone = tvPhone.getText().toString().trim();
            smscode = etVerifyCode.getText().toString().trim();

            if (smscode.equals("")) {
                ToastUtils.show("验证码不能为空！");
            } else {
                // TreeMap keeps the keys sorted for Util.getParams and Util.getSign.
                Map<String, String> map = new TreeMap<>();
                map.put("phone", phone);
                map.put("smscode", smscode);
                map.put("type", type);
                params = Util.getParams(map);
                signs = Util.getSign(map);

                completeRegist(params, signs);
            }
            break;
        default:
            break;
        }

    }

    private void completeRegist(String params, String signs) {
        showProgressDialog();
        mtverify  = new Thread(new Threadverify(params,signs));
        mtverify.start();
    }

    /**
     * References to the latest worker threads, checked in onStop.
     */
    private Thread mtreverify;
    private Thread mtverify;
    private void resendCode() {
        showProgressDialog();
        Map<String, String> maps = new TreeMap<>();
        maps.put("phone", tvPhone.getText().toString().trim());

        String param = Util.getParams(maps);
        String sign = Util.getSign(maps);

        mtreverify = new Thread(new Threadreverify(param,sign));
        mtreverify.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mtreverify != null) {
            mtreverify.isAlive();
        }
        if (mtverify != null) {
            mtverify.isAlive();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending 2002 ticks so the countdown stops touching views once the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class Threadverify implements Runnable {
        private String param, sign;

        public Threadverify(String param, String sign){
            this.param = param;
            this.sign = sign;
        }

        @Override
        public void run() {
            // Each worker prepares a Looper for its own thread before the request and quits it
            // afterwards.
            Looper.prepare();
            resolveverify(param, sign);
            Looper.myLooper().quit();
        }
    }

    private void resolveverify(String params, String signs){
        UserData userData = new UserData();
        ReturnData<UserBean> returnData =  userData.completeRegist(params, signs);

        Message m = new Message();

        // errcode 555 sets what to 555, but a listed code checked afterwards overrides it; a
        // missing code counts as 0.
        errcode = returnData.getErrcode();
        if (errcode == 555) {
            m.what = 555;
        }
        // The returned user is passed to yzapp.login before the result code is examined.
        UserBean user = returnData.getData();
        yzapp.login(user);

        code = returnData.getCode() != null ? Integer.parseInt(returnData.getCode()) : 0;
        message = returnData.getMsg();

        // 200 maps to 2001 so the handler can tell registration success from a successful resend.
        if (code == 200) {
            m.what = 2001;
        }else if (code == 107) {
            m.what = 107;
        }else if (code == 97) {
            m.what = 97;
        }else if (code == 98) {
            m.what = 98;
        }else if (code == 99) {
            m.what = 99;
        }

        handler.sendMessage(m);
    }

    private class Threadreverify implements Runnable {
        private String param, sign;

        public Threadreverify(String param, String sign){
            this.param = param;
            this.sign = sign;
        }

        @Override
        public void run() {
            Looper.prepare();
            resolvereverify(param, sign);
            Looper.myLooper().quit();
        }
    }

    /**
     * Same mapping as resolveverify, with 103, 104 and 105 added; a 200 here toasts and restarts
     * the countdown.
     */
    private void resolvereverify(String param, String sign){
        UserData userData = new UserData();
        ReturnData returnData = userData.resendVerifyCode(param, sign);
        Message m = new Message();

        errcode = returnData.getErrcode();
        if (errcode == 555) {
            m.what = 555;
        }
        if (returnData.getCode() != null) {
            code = Integer.parseInt(returnData.getCode());
        } else {
            code = 0;
        }

        message = returnData.getMsg();

        if (code == 200) {
            m.what = 200;
        }else if (code == 103) {
            m.what = 103;
        }else if (code == 104) {
            m.what = 104;
        }else if (code == 105) {
            m.what = 105;
        }else if (code == 97) {
            m.what = 97;
        }else if (code == 98) {
            m.what = 98;
        }else if (code == 99) {
            m.what = 99;
        }

        handler.sendMessage(m);
    }

    /**
     * Created on the main thread during field initialization, so both workers' messages are
     * handled there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 555://net error

                dismissDialog();
                ToastUtils.show(R.string.net_error_no_net);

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
            case 2001:

                dismissDialog();
                ToastUtils.show("注册成功");

                Intent i = new Intent(VerifyActivity.this, MainActivity.class);
                // MainActivity is started with indexcode 4.
                i.putExtra("indexcode", 4);
                startActivity(i);

                finish();
                break;
            case 107:

                dismissDialog();
                ToastUtils.show(message);
                break;
            case 2002:

                // Pre-decrement: 60 shows 59s and schedules the next tick. When it reaches 0 the
                // label briefly reads 0s, then the else branch restores the text, resets to 60 and
                // enables the button.
                btnResend.setText(String.valueOf(--seconds)+"s");
                if (seconds > 0) {
                    btnResend.setEnabled(false);
                    // Schedules the next tick one second later. The chain stops when seconds
                    // reaches 0 or the screen is destroyed.
                    sendMessageDelayed(obtainMessage(2002), 1000);
                }else
                {
                    btnResend.setText("获取验证码");
                    seconds=60;
                    btnResend.setEnabled(true);
                }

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
            case 200:

                dismissDialog();
                ToastUtils.show("已发送信息到该手机上");

                // The button is disabled while a countdown runs, so a successful resend normally
                // starts a fresh countdown at 59s.
                btnResend.setText(String.valueOf(--seconds)+"s");
                if (seconds > 0) {
                    btnResend.setEnabled(false);
                    sendMessageDelayed(obtainMessage(2002), 1000);
                }else
                {
                    btnResend.setText("获取验证码");
                    seconds=60;
                    btnResend.setEnabled(true);
                }
                break;
            default:
                break;
            }

        }
    };
}
