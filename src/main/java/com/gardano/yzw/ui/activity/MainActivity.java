package com.gardano.yzw.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.util.IntentUtils;

/**
 * The home screen: the bottom of the task, from which each section's home screen is opened.
 * The section screens come back here with CLEAR_TOP.
 */
public class MainActivity extends BaseTitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle2("首页");
        hideBackButton();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // section entries
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // section cases
        }
    }
}
