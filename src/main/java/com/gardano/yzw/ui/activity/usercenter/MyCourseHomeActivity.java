/*
 * Shows a two-page swipe screen with two text tabs above a ViewPager and a sliding cursor image
 * under the tabs. The first page holds MyCoursesFragment and the second holds MyCardsFragment.
 * setupViews first computes each tab's width from the screen width, sizes the cursor to that
 * width, and then attaches the pager adapter. After that, pager scroll callbacks move the cursor's
 * left margin and recolour the tabs, and tapping a tab scrolls the pager to its page. Both the
 * title-bar back arrow and the hardware back key return to UserCenterActivity.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.content.Intent;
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
import com.gardano.yzw.ui.fragment.FragmentListAdapter;
import com.telratix.lib.widget.NoScrollViewPaper;

import java.util.ArrayList;

/**
 * 我的课程主页
 *
 */
public class MyCourseHomeActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Index of the page the tab colours follow, 0 or 1. It is written in onPageScrolled and read
     * by updateTabColors.
     */
    private int currentTab = 0;
    ImageView cursorView;
    TextView rechargeTab;
    TextView yueTab;
    NoScrollViewPaper viewPager;
    private LinearLayout.LayoutParams cursorParams;
    private int cursorOffset = 0;
    /**
     * Divisor used twice: once to split the screen width into tabs, and once to scale the pager's
     * scroll pixels down to cursor pixels.
     */
    private int tabCount = 2;
    private int tabWidth;

    /**
     * Pager pages in tab order. Index 0 matches yueTab and index 1 matches rechargeTab.
     */
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoursehome);
        setTitleBarBackground(R.color.title_orange);
        setTitleRes(R.string.str_mycourses);

        findViewById(R.id.yzab_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCourseHomeActivity.this, UserCenterActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing UserCenterActivity in this task
                // and drops the activities above it, instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key the same way as the title-bar arrow. Every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, UserCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.amch_tv_myyue:
        	// The smooth-scroll request fires onPageScrolled, and that callback moves the cursor
        	// and recolours the tabs. This handler only changes the page.
        	viewPager.setCurrentItem(0, true);
            break;
        case R.id.amch_tv_myrecharge:
        	viewPager.setCurrentItem(1, true);
            break;
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        yueTab = (TextView) findViewById(R.id.amch_tv_myyue);
        rechargeTab = (TextView) findViewById(R.id.amch_tv_myrecharge);
        cursorView = (ImageView) findViewById(R.id.amch_iv_cursor);
        viewPager = (NoScrollViewPaper) findViewById(R.id.amch_vp);

        yueTab.setOnClickListener(this);
        rechargeTab.setOnClickListener(this);

        DisplayMetrics displayResolution = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayResolution);
        // For example, a 1080 px wide screen with two tabs gives a tabWidth of 540 px.
        tabWidth = displayResolution.widthPixels / tabCount;

        // This must run after tabWidth is set, because initCursor copies it into the cursor width.
        // cursorParams is read only afterwards so that it holds the new params object created
        // there.
        initCursor();
        cursorParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();

        // 将要分页显示的Fragment装入列表中
        initViews();
    }

    private void initViews() {

        fragments = new ArrayList<Fragment>();
        fragments.add(new MyCoursesFragment());
        fragments.add(new MyCardsFragment());

        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int v) {
            }

            @Override
            public void onPageScrolled(int position, float ratio, int offset) {
                // The cursor width was set to tabWidth, so this usually works out to (540 - 540) /
                // 2 = 0. On page 0, dragging the full 1080 px moves leftMargin from 0 to 540,
                // which is exactly one tab. On page 1 the margin starts at 540.
                cursorOffset = (tabWidth - cursorView.getLayoutParams().width) / tabCount;
                if (position == 0) {
                    cursorParams.leftMargin = offset / tabCount + cursorOffset;
                } else if (position == 1) {
                    cursorParams.leftMargin = offset / tabCount + tabWidth + cursorOffset;
                }

                cursorView.setLayoutParams(cursorParams);

                // 改变字体颜色
                currentTab = position;
                updateTabColors();
            }

            @Override
            public void onPageSelected(int currentTab) {
            }

        });
    }

    /**
     * 初始化游标，设置初始值
     */
    private void initCursor() {
        // Starts from a copy of the cursor's current params with all margins zeroed, so the slide
        // begins at the left edge under the first tab.
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(cursorView.getLayoutParams());
        marginParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParamsCursor = new LinearLayout.LayoutParams(marginParams);
        layoutParamsCursor.width = tabWidth;
        cursorView.setLayoutParams(layoutParamsCursor);
    }

    /**
     * 设置tab栏目的颜色
     */
    private void updateTabColors() {
        // 重置两个tab的颜色
        resetTabColors();

        // Both tabs are first reset to white, so exactly one of them ends up orange.
        if (currentTab == 0) {
            yueTab.setTextColor(getCompatColor(R.color.orange));
        } else if (currentTab == 1) {
            rechargeTab.setTextColor(getCompatColor(R.color.orange));
        }
    }

    private void resetTabColors() {
        yueTab.setTextColor(Color.WHITE);
        rechargeTab.setTextColor(Color.WHITE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private int getCompatColor(int resId) {
        // From API 23 on, the colour is looked up with the theme-aware overload, passing no theme.
        // Older versions use the one-argument form.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return getResources().getColor(resId, null);
        } else {
            return getResources().getColor(resId);
        }
    }
}
