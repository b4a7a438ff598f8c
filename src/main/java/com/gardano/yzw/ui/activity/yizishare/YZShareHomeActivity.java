/*
 * Two-tab screen that holds a news list and an activity list in a ViewPager, with a cursor image
 * under the tabs that slides as the pages scroll. setupViews finds the views, makes each tab
 * segment the screen width divided by tabCount, and sizes the cursor to one segment. initViews
 * then attaches the two fragments and a scroll listener that moves the cursor by its left margin
 * and recolours the tabs. Tapping a tab selects its page. Both the title back button and the
 * hardware back key go to MainActivity through IntentUtils.startActivityFadeFinishClearTop.
 */
package com.gardano.yzw.ui.activity.yizishare;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.fragment.FragmentListAdapter;
import com.gardano.yzw.util.IntentUtils;

import java.util.ArrayList;

public class YZShareHomeActivity extends BaseTitleActivity implements View.OnClickListener {

    TextView consultTab;
    TextView activityTab;
    ImageView cursor;
    ViewPager viewPager;

    /**
     * Read after initCursor has replaced the cursor's params, so it is the
     * LinearLayout.LayoutParams instance that the scroll listener changes and reapplies.
     */
    private LinearLayout.LayoutParams cursorParams;
    /**
     * Width of one tab in pixels.
     */
    private int segmentWidth;
    private int currentPage = 0;
    /**
     * Recomputed in every scroll callback.
     */
    private int cursorOffset = 0;
    /**
     * Divides both the screen width and the scroll offset. The listener only handles positions 0
     * and 1.
     */
    private int tabCount = 2;

    private ArrayList<Fragment> fragments;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzsharehome);
        setTitleBarBackground(R.color.title_yellow);
        setTitleRes(R.string.str_yzshare);

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivityFadeFinishClearTop(YZShareHomeActivity.this, MainActivity.class, true);
            }
        });
    }

    /**
     * Back is consumed here and returns false without calling super. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IntentUtils.startActivityFadeFinishClearTop(YZShareHomeActivity.this, MainActivity.class, true);
        } else {
            isKeyBack = super.onKeyDown(keyCode, event);
        }
        return isKeyBack;
    }

    /**
     * Each tab id maps to its page index with a smooth scroll.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ayzsh_tv_zixun:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.ayzsh_tv_huodong:
                viewPager.setCurrentItem(1, true);
                break;
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        consultTab = (TextView) findViewById(R.id.ayzsh_tv_zixun);
        activityTab = (TextView) findViewById(R.id.ayzsh_tv_huodong);
        cursor = (ImageView) findViewById(R.id.ayzsh_iv_cursor);
        viewPager = (ViewPager) findViewById(R.id.ayzsh_vp);

        consultTab.setOnClickListener(this);
        activityTab.setOnClickListener(this);

        //获取屏幕宽度,设置segment宽度
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a 1080 px wide screen gives 540 px per tab.
        segmentWidth = metrics.widthPixels / tabCount;

        // Must run after segmentWidth is set, and before cursorParams is read, because initCursor
        // replaces the cursor's params.
        initCursor();
        cursorParams = (LinearLayout.LayoutParams) cursor.getLayoutParams();

        initViews();
    }

    private void initViews() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new NewsFragment());
        fragments.add(new ActivityListFragment());
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Because initCursor sets the cursor width to segmentWidth, this is (540 - 540) /
                // 2 = 0 on a 1080 px screen. Halfway from page 0, with an offset of 540 px, the
                // margin becomes 270. Page 1 at rest gives 0 / 2 + 540 = 540.
                cursorOffset = (segmentWidth - cursor.getLayoutParams().width) / tabCount;
                if (position == 0) {
                    cursorParams.leftMargin = positionOffsetPixels / tabCount + cursorOffset;
                } else if (position == 1) {
                    cursorParams.leftMargin = positionOffsetPixels / tabCount + segmentWidth + cursorOffset;
                }

                cursor.setLayoutParams(cursorParams);
                // position is the leftmost visible page, so the highlight moves to the second tab
                // only when page 1 fully settles.
                currentPage = position;
                updateTabColors();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化光标
     */
    private void initCursor() {
        // Copies the current params with margins cleared, wraps them in LinearLayout params and
        // sets the width to one segment.
        ViewGroup.MarginLayoutParams cursorParams = new ViewGroup.MarginLayoutParams(cursor.getLayoutParams());
        cursorParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams cursorParamsLp = new LinearLayout.LayoutParams(cursorParams);
        cursorParamsLp.width = segmentWidth;
        cursor.setLayoutParams(cursorParamsLp);
    }

    /**
     * 更新tab字体颜色
     */
    private void updateTabColors() {
        // Both tabs are reset to white first, so exactly one tab is orange for page 0 or 1.
        resetTabColors();
        if (currentPage == 0) {
            consultTab.setTextColor(getColorCompat(R.color.orange));
        } else if (currentPage == 1) {
            activityTab.setTextColor(getColorCompat(R.color.orange));
        }
    }

    /**
     * 重置tab字体颜色
     */
    private void resetTabColors() {
        consultTab.setTextColor(Color.WHITE);
        activityTab.setTextColor(Color.WHITE);
    }

    //获取颜色
    @TargetApi(Build.VERSION_CODES.M)
    private int getColorCompat(int color) {
        return getResources().getColor(color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
