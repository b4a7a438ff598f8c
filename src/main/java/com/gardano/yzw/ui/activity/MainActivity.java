package com.gardano.yzw.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.groupchat.ClassChatListActivity;
import com.gardano.yzw.groupchat.KickoutObserver;
import com.gardano.yzw.ui.activity.dances.DancesHomeActivity;
import com.gardano.yzw.ui.activity.teacher.TeacherListActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;
import com.gardano.yzw.ui.activity.yizishare.YZShareHomeActivity;
import com.gardano.yzw.util.IntentUtils;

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
        setTitle2("首页");
        hideBackButton();
        kickoutObserver = new KickoutObserver();
        kickoutObserver.startObserving(this);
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
