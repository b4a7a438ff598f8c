/*
 * Shows a four-page wallet screen (recharge, balance, available coupons, class coupons) in a
 * pager, with clickable tab labels and an image cursor that slides under them. setupViews binds
 * the views and sizes the cursor to a quarter of the screen width. initViews uses those views to
 * build the pages and picks the start page from pageType, which is kept across recreation in the
 * saved state. While the user swipes, the page-change listener moves the cursor's left margin and
 * recolours the labels. Back from both the title bar and the hardware key goes to
 * UserCenterActivity.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.conpons.AvailableCouponsFragment;
import com.gardano.yzw.ui.fragment.FragmentListAdapter;
import com.gardano.yzw.ui.fragment.usercenter.BalanceFragment;
import com.gardano.yzw.ui.fragment.usercenter.RechargeFragment;
import com.gardano.yzw.util.IntentUtils;
import com.telratix.lib.widget.NoScrollViewPaper;

import java.util.ArrayList;

/**
 * 我的钱包
 *
 */
public class MyWalletActivity extends BaseTitleActivity implements View.OnClickListener{

    /**
     * Tab labels: tvRecharge is page 0, tvBalance page 1, tvCoupons page 2, tvClassCoupons page 3. This is the order the
     * pages are added in initViews.
     */
    TextView tvBalance, tvRecharge, tvCoupons, tvClassCoupons;
    /**
     * Its layout params are replaced in setCursorWidth and then kept in cursorParams, which
     * onPageScrolled edits.
     */
    ImageView ivCursor;
    NoScrollViewPaper viewPager;

    /**
     * The adapter is given this list, so a list index is the same page index that the tab clicks
     * use.
     */
    private ArrayList<Fragment> pages;
    /**
     * Integer division of the screen width, e.g. 1080 px gives 270.
     */
    private int tabWidth; // 标签的宽度   屏幕宽度/4
    /**
     * Written only by onPageScrolled and read by updateTabColors. It holds the position the pager
     * reports while scrolling, so during a swipe from page 0 to page 1 it stays 0 until the pager
     * reports 1.
     */
    private int currentPage = 0; // 当前标签位置
    /**
     * Recomputed on each scroll as a quarter of the gap between tabWidth and the cursor width.
     * With the cursor set to tabWidth, this is 0.
     */
    private int cursorOffset = 0; // 图片移动的偏移量
    private LinearLayout.LayoutParams cursorParams;
    /**
     * Only the value "3" changes behaviour. A missing extra leaves this null, and the pager then
     * starts on page 0.
     */
    private String pageType;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);
        setTitleBarBackground(R.color.title_orange);
        setTitleRes(R.string.str_mywallet);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivityFadeFinishClearTop(MyWalletActivity.this, UserCenterActivity.class, true);
            }
        });

        // A saved state takes precedence over the intent. The page last viewed is not saved, so
        // recreation returns to the page that pageType selects.
        if (savedInstanceState != null) {
            pageType = savedInstanceState.getString("pageType", "");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                pageType = bundle.getString("pageType", "");
            }
        }

        // initViews uses viewPager, so the views from setupViews must already be bound at this
        // point.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for the back key skips super, so the default back handling does not run.
        // Leaving goes through the same call as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IntentUtils.startActivityFadeFinishClearTop(this, UserCenterActivity.class, true);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pageType", pageType);
    }

    @Override
    public void onClick(View v) {
        // The indexes match the add order in initViews; an unknown id does nothing.
        switch (v.getId()) {
            case R.id.amw_tv_myrecharge:
                viewPager.setCurrentItem(0,true);
                break;
            case R.id.amw_tv_myyue:
                viewPager.setCurrentItem(1,true);
                break;
            case R.id.amw_tv_mycoupons:
                viewPager.setCurrentItem(2,true);
                break;
            case R.id.amw_tv_myclasscoupons:
                viewPager.setCurrentItem(3,true);
                break;
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        tvBalance = (TextView) findViewById(R.id.amw_tv_myyue);
        tvRecharge = (TextView) findViewById(R.id.amw_tv_myrecharge);
        tvCoupons = (TextView) findViewById(R.id.amw_tv_mycoupons);

        ivCursor = (ImageView) findViewById(R.id.amw_iv_cursor);
        viewPager = (NoScrollViewPaper) findViewById(R.id.amw_vp);

        tvBalance.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
        tvCoupons.setOnClickListener(this);
        tvClassCoupons = (TextView) findViewById(R.id.amw_tv_myclasscoupons);
        tvClassCoupons.setOnClickListener(this);

        // 获取显示屏信息
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取tab的宽度
        tabWidth = dm.widthPixels / 4;

        // Must run after tabWidth is computed, because it copies that width into the cursor.
        setCursorWidth();

        // Read after setCursorWidth so that it is the new params object holding width tabWidth.
        // Taking it earlier would keep the old params, and setting those back in onPageScrolled
        // would restore the old width.
        cursorParams = (LinearLayout.LayoutParams) ivCursor.getLayoutParams();
    }

    private void initViews(){
        pages = new ArrayList<>();
        pages.add(new RechargeFragment());
        pages.add(new BalanceFragment());
        pages.add(new AvailableCouponsFragment(1));
        pages.add(new ClassCouponFragment());

        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), pages));

        // "3" opens on the balance page (index 1) with a smooth scroll. Any other value, including
        // null, opens on the recharge page.
        if (TextUtils.equals(pageType, "3")) {
            viewPager.setCurrentItem(1,true);
        } else {
            viewPager.setCurrentItem(0);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 获取偏移量
                cursorOffset = (tabWidth - ivCursor.getLayoutParams().width) / 4;

                // A full page swipe moves the cursor one tab width, since a quarter of the screen
                // is one tab. Half a swipe from page 0 on 1080 px gives 540 / 4 = 135. From page 1
                // the cursor starts at tabWidth. Position 3 leaves the margin as last set.
                if (position == 0) {
                    cursorParams.leftMargin = (positionOffsetPixels / 4) + cursorOffset;
                } else if (position == 1) {
                    cursorParams.leftMargin = (positionOffsetPixels / 4) + tabWidth + cursorOffset;
                } else if (position == 2) {
                    // From page 2 on a 1080 px screen, a 540 px offset gives 135 + 540 + 0 = 675,
                    // halfway between the third and fourth tabs.
                    cursorParams.leftMargin = (positionOffsetPixels / 4) + tabWidth * 2 + cursorOffset;
                }

                // Setting the params object back on the view is what applies the new margin.
                ivCursor.setLayoutParams(cursorParams);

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
     * 根据手机屏幕分辨率设置图片显示宽度
     */
    private void setCursorWidth() {
        // The copied params keep the current size but all margins become zero, so the cursor
        // starts under the first tab. LinearLayout params are used because setupViews casts the
        // cursor's params to that type.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ivCursor.getLayoutParams());
        margin.setMargins(0, 0, 0, 0);

        //宽度设置为标签宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(margin);
        params.width = tabWidth;
        ivCursor.setLayoutParams(params);
    }

    /**
     * 更新标签文字字体颜色
     */
    private void updateTabColors() {
        // All four labels are reset first, so exactly one label is orange for currentPage 0 to 3
        // and none for any other value.
        resetTabColors();

        if (currentPage == 0) {
            tvRecharge.setTextColor(getColorCompat(R.color.orange));
        } else if (currentPage == 1) {
            tvBalance.setTextColor(getColorCompat(R.color.orange));
        } else if (currentPage == 2) {
            tvCoupons.setTextColor(getColorCompat(R.color.orange));
        } else if (currentPage == 3) {
            tvClassCoupons.setTextColor(getColorCompat(R.color.orange));
        }
    }

    /**
     * 重置标签字体颜色为白色
     */
    private void resetTabColors() {
        tvBalance.setTextColor(0xffffffff);
        tvCoupons.setTextColor(0xffffffff);
        tvRecharge.setTextColor(0xffffffff);
        tvClassCoupons.setTextColor(0xffffffff);
    }

    /**
     * 兼容SDK进行颜色获取
     * @param id  颜色的ID
     */
    @TargetApi(Build.VERSION_CODES.M)
    private int getColorCompat(int id) {
        int color = 0;
        // API 23 and later use the two-argument overload with no theme; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            color = getResources().getColor(id, null);
        } else {
            color = getResources().getColor(id);
        }

        return color;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
