/*
 * Hosts the recharge screen: it sets an orange title bar with the recharge title and places a
 * RechargeFragment into the layout's fragment container.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.ui.fragment.usercenter.RechargeFragment;

public class RechargeActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargehome);
        setTitleBarBackground(R.color.title_orange);
        setTitleRes(R.string.str_title_chongzhi);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // replace runs on every onCreate, so after a recreation the restored fragment in this
        // container is swapped for a fresh one.
        fragmentTransaction.replace(R.id.fragment_recharege, new RechargeFragment());
        fragmentTransaction.commit();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
    }
}
