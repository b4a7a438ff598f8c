/*
 * Shows the coupon history screen: sets the layout, an orange title bar and the history title,
 * then hosts HistoryCouponsFragment in its container.
 */
package com.gardano.yzw.conpons;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;

/**
 * 历史优惠券界面
 */

public class CouponsHistoryActivity extends BaseTitleActivity {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponshistory);
        setTitleRes(R.string.str_mycoupons_history);
        setTitleBarBackground(R.color.title_orange);
        // Only on a fresh start; after recreation the fragment manager restores the fragment it
        // already had, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ach_container, new HistoryCouponsFragment(2)).commit();
        }
    }
}
