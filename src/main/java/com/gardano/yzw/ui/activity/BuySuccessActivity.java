package com.gardano.yzw.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassOrderActivity;
import com.gardano.yzw.util.IntentUtils;

/**
 * 购买成功: the page after joining a class with class tickets or buying class tickets. Shows
 * success_content. success_frompage 3 or 44 (tickets bought for a class that was short of them)
 * goes back to joining that class with the signup under "baomingbeanforunenough"; any other
 * page goes home.
 */
public class BuySuccessActivity extends BaseTitleActivity {

    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buysuccess);
        setTitleRes(R.string.str_buy_success);
        extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ((TextView) findViewById(R.id.abs_tv_title)).setText(extras.getString("success_content", ""));
        findViewById(R.id.abs_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fromPage = extras.getInt("success_frompage", 1);
                if ((fromPage == 3 || fromPage == 44) && extras.getSerializable("baomingbeanforunenough") != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("baomingbeanforunenough", extras.getSerializable("baomingbeanforunenough"));
                    IntentUtils.startActivityFadeFinishClearTopWithBundle(BuySuccessActivity.this,
                            SubmitClassOrderActivity.class, bundle, true);
                } else {
                    IntentUtils.startActivitySlideRightClearTop(BuySuccessActivity.this, MainActivity.class, true);
                }
                finish();
            }
        });
    }
}
