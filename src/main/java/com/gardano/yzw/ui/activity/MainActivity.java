/*
 * Home screen whose tiles open each section screen with a slide-in from the right. On creation it
 * starts the kickout observer, which onDestroy stops. It also posts a request for the protocol
 * config and saves the returned bean into the application. The request's header map is sent twice,
 * encrypted as "param" and hashed as "sign" by SignUtil.
 */
package com.gardano.yzw.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.groupchat.ClassChatListActivity;
import com.gardano.yzw.groupchat.KickoutObserver;
import com.gardano.yzw.model.ProtocolVersionBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.dances.DancesHomeActivity;
import com.gardano.yzw.ui.activity.teacher.TeacherListActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;
import com.gardano.yzw.ui.activity.yizishare.YZShareHomeActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The home screen: the bottom of the task, from which each section's home screen is opened.
 * The section screens come back here with CLEAR_TOP.
 */
public class MainActivity extends BaseTitleActivity implements View.OnClickListener {

    private KickoutObserver kickoutObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitleText("首页");
        hideBackButton();
        // Started here and stopped in onDestroy, so the observer lives as long as this screen, and
        // the field is already set when onDestroy runs.
        kickoutObserver = new KickoutObserver();
        kickoutObserver.startObserving(this);
        loadProtocolTexts();
    }

    /**
     * Fetches and stores the protocol texts that the screens' dialogs show, as the settings
     * screen does.
     */
    private void loadProtocolTexts() {
        Map<String, String> params = new TreeMap<>();
        Map<String, String> headers = new TreeMap<>();
        // Reads the config already stored in the application, so getProtocolVersionConfig must
        // return a non-null bean when this screen is created.
        headers.put("protocol_version", YZApplication.getInstance().getProtocolVersionConfig().getProtocol_version());
        headers.put("vcode", CommonUtils.getVersionName(this));
        // Both fields come from the same headers map: param is that map as JSON encrypted with the
        // stored param key, and sign is the MD5 of its pairs sorted by key with that key appended,
        // so adding or changing an entry changes both.
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        postRequest(ApiUrls.getInstance().getUserProtocolUrl, params, new JsonResponseHandler(this, ProtocolVersionBean.class) {
            @Override
            protected void onSuccess(Serializable dataJson) {
                // Only a non-null bean replaces the stored config; a null result leaves the
                // previous config in place.
                if (dataJson != null) {
                    YZApplication.getInstance().saveProtocolVersionConfig((ProtocolVersionBean) dataJson);
                }
            }

            @Override
            protected void onSuccess(ArrayList dataJsons) {
            }

            @Override
            protected void onMsg(String msg, String code) {
            }

            // A failure, a message-only reply or a list reply leaves the stored protocol config
            // unchanged.
            @Override
            protected void onFailure(String error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        kickoutObserver.stopObserving();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // section entries
        findViewById(R.id.main_dances).setOnClickListener(this);
        findViewById(R.id.main_teachers).setOnClickListener(this);
        findViewById(R.id.main_chat).setOnClickListener(this);
        findViewById(R.id.main_share).setOnClickListener(this);
        findViewById(R.id.main_usercenter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tile id opens one section screen; a click from any other view matches no case and
        // does nothing.
        switch (v.getId()) {
            // section cases
            case R.id.main_dances: IntentUtils.startActivitySlideRight(this, DancesHomeActivity.class); break;
            case R.id.main_teachers: IntentUtils.startActivitySlideRight(this, TeacherListActivity.class); break;
            case R.id.main_chat: IntentUtils.startActivitySlideRight(this, ClassChatListActivity.class); break;
            case R.id.main_share: IntentUtils.startActivitySlideRight(this, YZShareHomeActivity.class); break;
            case R.id.main_usercenter: IntentUtils.startActivitySlideRight(this, UserCenterActivity.class); break;
        }
    }
}
