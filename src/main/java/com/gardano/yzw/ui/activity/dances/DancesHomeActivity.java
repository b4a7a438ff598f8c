/*
 * Fetches the list of dance categories and builds a tab screen with one equal-width tab and one
 * DanceListFragment page per dance. A cursor image under the tabs is sized to one tab and moved by
 * the pager's scroll callbacks. Tapping a tab moves the pager, and a page change updates the tab
 * highlight, so the two stay in step. setupTabs and setupViewPager run only after a non-empty list
 * arrives, and both back paths return to MainActivity through a clear-top start; failures show a
 * retryable error view.
 */
package com.gardano.yzw.ui.activity.dances;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.fragment.FragmentListAdapter;
import com.gardano.yzw.ui.fragment.branch.DanceListFragment;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.HorizontalListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 舞蹈列表页面
 *
 */
public class DancesHomeActivity extends BaseTitleActivity {

    private HorizontalListView tabList;
    /**
     * Indicator under the tab strip; its left margin is set on every pager scroll.
     */
    private ImageView cursorView;
    private ViewPager pager;

    /**
     * Set from onPageScrolled to the page left of the current scroll position.
     */
    private int currentPage = 0;
    private int cursorOffset = 0;
    /**
     * Screen width divided by the number of dances, in pixels; onPageScrolled uses it to place the
     * cursor.
     */
    private int tabWidth;
    private int screenWidth = 0;

    /**
     * Must be the same object set on cursorView; setCursorWidth replaces it, so onPageScrolled
     * changes the params with the tab width already applied.
     */
    private LinearLayout.LayoutParams cursorParams;

    private ArrayList<Fragment> fragments; // fragment集合
    private Fragment fragment; // fragment
    private DanceTitleAdapter tabAdapter;
    /**
     * Set from the list response; the tab click listener reads its entries by position.
     */
    private List<Dance> dances;


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danceslist);
        //设置背景色
        setTitleBarBackground(R.color.title_blue_dark);
        setTitleRes(R.string.str_wudaoxuanke);

        // With no network the error view is shown with a retry listener instead of requesting the
        // list.
        if (YZApplication.getInstance().isNetworkAvailable(DancesHomeActivity.this)) {
            loadDances();
        } else {
            //显示错误页面
            setReloadListener();
        }

        // The title back button starts MainActivity through the same clear-top helper as the back
        // key.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivityFadeFinishClearTop(DancesHomeActivity.this, MainActivity.class, true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        switch (keyCode) {
            // The back key also goes to MainActivity through the clear-top helper; other keys use
            // the default handling.
            case KeyEvent.KEYCODE_BACK:
                IntentUtils.startActivityFadeFinishClearTop(this, MainActivity.class, true);
                consume = false;
                break;
            default:
                consume = super.onKeyDown(keyCode, event);
                break;
        }
        return consume;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void setupViews() {
        super.setupViews();

        // The cursor's params are captured here, then replaced once setupTabs knows the tab width.
        cursorView = (ImageView) findViewById(R.id.adl_iv_cursor);
        cursorParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();

        tabList = (HorizontalListView) findViewById(R.id.adl_hlv_dances);

        pager = (ViewPager) findViewById(R.id.adl_vp);
    }

    /**
     * 设置tabs
     *
     * @param dances
     */
    private void setupTabs(List<Dance> dances) {
        // The width comes from the default display's metrics in pixels. With 1080 px and 4 dances
        // each tab and the cursor get 270 px; the integer division drops any remainder, so 7
        // dances get 154 px each, 2 px short of the width.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Division is safe from zero because loadDances calls this only with a non-empty list.
        tabWidth = screenWidth / dances.size();
        int itemWidth = screenWidth / dances.size();

        setCursorWidth(itemWidth);

        tabAdapter = new DanceTitleAdapter(this, dances, 1, itemWidth);
        tabList.setAdapter(tabAdapter);

        tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs an analytics event with the dance name, then highlights the tab and
                // switches the pager to the same index.
                Dance dance = DancesHomeActivity.this.dances.get(position);
                String tag = dance.getName();
                com.umeng.analytics.MobclickAgent.onEvent(DancesHomeActivity.this, "dances_type_click", tag);
                tabAdapter.setSelectedPosition(position);
                tabAdapter.notifyDataSetChanged();
                pager.setCurrentItem(position);
            }
        });

    }

    /**
     * 设置ViewPager
     *
     * @param dances
     */
    private void setupViewPager(List<Dance> dances) {
        // One fragment per dance in list order, so tab index and page index match.
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < dances.size(); i++) {
            fragment = new DanceListFragment(dances.get(i));
            fragments.add(fragment);
        }

        pager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        pager.setCurrentItem(0);
        // Up to three pages on each side of the current one are kept alive, so switching nearby
        // tabs does not rebuild fragments.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // cursorOffset centres the cursor inside a tab; with tabWidth 270 and cursor width
                // 270 the offset is 0. arg0 is the current page and arg1 the scrolled fraction of
                // the next one, so the cursor sits under the current tab plus that fraction of a
                // tab width.
                cursorOffset = (tabWidth - cursorView.getLayoutParams().width) / 2;

                // With tabWidth 270, page 2 and fraction 0.25 the margin is 540 + 67 + 0 = 607;
                // the cast drops the .5.
                cursorParams.leftMargin = arg0 * tabWidth + (int) (arg1 * tabWidth) + cursorOffset;
                cursorView.setLayoutParams(cursorParams);

                currentPage = arg0;
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the tab highlight in step when the user swipes instead of tapping a tab.
                tabAdapter.setSelectedPosition(arg0);
                tabAdapter.notifyDataSetChanged();
                pager.setCurrentItem(arg0);
            }
        });
    }

    /**
     * 设置游标的宽度
     */
    private void setCursorWidth(int viewSize) {
        // Copies the current params with all margins zeroed and wraps them as LinearLayout params,
        // so only the width changes here.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(cursorView.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(layoutParams);
        lp.width = viewSize;
        cursorView.setLayoutParams(lp);
        cursorParams = lp;
    }


    /**
     * <b>描述：</b>请求舞蹈种类数据<br>
     */
    private void loadDances() {
        // Both maps are shared with other requests, so they are cleared; this request carries only
        // token and vcode.
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("vcode", CommonUtils.getVersionName(this));
        params.clear();
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));

        showProgress();
        // The handler parses into Dance; the list response drives the screen, and the
        // single-object path goes to handleDance, which does nothing.
        postRequestWithListener(ApiUrls.getInstance().getDanceUrl, params, new JsonResponseHandler(this, Dance.class) {

            @Override
            protected void onSuccess(Serializable serializable) {
                Dance danceBean = (Dance)serializable;
                handleDance(danceBean);
            }

            protected void handleDance(Dance danceBean) {
            }

            @Override
            protected void onSuccess(ArrayList alist) {
                hideProgress();
                // The raw list is stored as-is; null or empty shows the empty message, otherwise
                // tabs and pages are built from it.
                dances = alist;
                if (dances != null) {
                    if (!dances.isEmpty()) {
                        setupTabs(dances);
                        setupViewPager(dances);
                    } else {
                        showEmptyMessage();
                    }
                } else {
                    showEmptyMessage();
                }
            }


            @Override
            protected void onFailure(String message) {
                // A failure puts the content back, then replaces it with the retryable error view.
                hideProgress();
                //显示错误页面
                setReloadListener();
                ToastUtils.showToast(R.string.net_no);

            }

            @Override
            protected void onMsg(String code, String message) {
                ToastUtils.showToast(code);
                //显示错误页面
                setReloadListener();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(R.string.net_no);
                //显示错误页面
                setReloadListener();
            }
        });
    }

    /**
     * Only swaps the progress state back to content; there is no separate progress view to
     * dismiss.
     */
    private void hideProgress() {
        showContent();
    }

    private void showEmptyMessage() {
        showEmptyMessage("没有舞蹈课程", "没有舞蹈课程");
    }

    /**
     * Retry reloads the list only when a network is present; otherwise the toast shows and the
     * error view stays.
     */
    private void setReloadListener() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(DancesHomeActivity.this)) {
                    loadDances();
                } else {
                    ToastUtils.showToast(R.string.net_no);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels through RequestManager by the same URL the list request was posted to.
        RequestManager.cancel(ApiUrls.getInstance().getDanceUrl);
    }

}
