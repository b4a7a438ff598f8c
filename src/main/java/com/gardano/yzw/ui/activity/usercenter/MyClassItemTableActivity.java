/*
 * Shows a class timetable: a collapsible month calendar on top of a list of one day's classes.
 * onStart asks the server for the marked dates of the active month's year and hands them to the
 * calendar. The first successful year load then asks for the selected day's classes. After that,
 * picking a day, pulling to refresh, or paging the month into another year each sends the matching
 * request. Both requests reuse the inherited headers2 and params2 maps, so each one clears them,
 * fills them, then encrypts and signs them into params2 before posting. onStart relies on
 * calendarSettings, which is created only in setupViews.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.MyClassItemTableBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.adapter.MyClassItemAdapter;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.NetworkUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.DividerItemDecoration;
import com.telratix.lib.widget.collapsecalendar.CollapseCalendarView;
import com.telratix.lib.widget.collapsecalendar.manager.CalendarManager;
import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.LocalDate;

public class MyClassItemTableActivity extends BaseTitleActivity{



    /**
     * Replaced by a new adapter each time a day's classes arrive.
     */
    MyClassItemAdapter classItemAdapter;

    /**
     * Text view inside headerView, shown with the no-courses text when the selected day has no
     * classes.
     */
    TextView emptyView;

    View headerView;

    /**
     * Year of the calendar data last requested. The month listeners compare against it, so paging
     * between months of the same year sends no request.
     */
    int selectedYear;

    MaterialDialog loadingDialog2;

    /**
     * One shared instance, so the day handler can remove it and add it again without stacking two
     * dividers.
     */
    DividerItemDecoration itemDecoration;

    private XRecyclerView recyclerView;

    private CollapseCalendarView calendarView;


    private CalendarManager calendarSettings;
    /**
     * Set back to true in onDestroy.
     */
    private boolean firstLoad = true;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclassitemtable);
        setTitleBarBackground(R.color.title_orange);
        setTitleRes(R.string.str_myclasstimetable);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // When offline, the error view appears, and its retry repeats this year load.
        if (NetworkUtil.isNetworkConnected(this)) {
            // The active month starts at today's month, so the first load asks for the current
            // year.
            selectedYear = calendarSettings.getActiveMonth().getYear();
            loadClassTableByYear(String.valueOf(selectedYear));
        } else {
            showLoadError();
        }
    }

    /**
     * 设置视图
     */
    @SuppressLint("InflateParams")
    @Override
    protected void setupViews() {
        super.setupViews();

        // Added below the calendar as the second list header. It holds the empty-day text.
        headerView = LayoutInflater.from(this).inflate(R.layout.include_textview, null);
        emptyView = (TextView) headerView.findViewById(R.id.intv);

        itemDecoration = new DividerItemDecoration(this, 1);

        recyclerView = (XRecyclerView) findViewById(R.id.amcit_rv_classes);


        //设置列表
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(itemDecoration);


        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);



        // The calendar is a list header, so it scrolls with the class rows.
        View vHeader = LayoutInflater.from(this).inflate(R.layout.include_calendarview, null);
        calendarView = (CollapseCalendarView) vHeader.findViewById(R.id.icv_calendarview);
        // This is how you can set date range
        LocalDate today = LocalDate.now();

        CalendarManager.State mode = CalendarManager.State.MONTH;
        LocalDate.now();
        // The calendar cannot page before this fixed start or past five years after today.
        LocalDate min = LocalDate.parse("2014-01-01");
        LocalDate max = LocalDate.now().plusYears(5);


        // Opens in month mode with today selected, and the first day load reads that selected
        // date.
        calendarSettings = new CalendarManager(today, mode, min, max);
        calendarView.init(calendarSettings);
        // Order matters: the calendar comes first, then the empty-day text directly under it.
        recyclerView.addHeaderView(vHeader);
        recyclerView.addHeaderView(headerView);
        // A day's classes arrive in one response, so only pull-to-refresh is active.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.reset();

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads only the selected day; the year's marked dates stay as they
                // are.
                loadClassTableByDate(calendarView.getSelectedDate().toString());
            }

            @Override
            public void onLoadMore() {

            }
        });

        /**
         * 设置选定日期按钮监听
         */
        calendarView.setListener(new CollapseCalendarView.OnDateSelect() {

            @Override
            public void onDateSelected(LocalDate date) {
                loadClassTableByDate(date.toString());
            }
        });
        /**
         * 翻月跨年时重新加载该年份的课程表
         */
        calendarView.setOnMonthClickListener(new CollapseCalendarView.OnMonthClickListener() {
            @Override
            public void onNextClick(TextView month, LocalDate firstDayOfLastMonth, LocalDate firstDayOfMonth, CalendarManager.State mode) {
                // Only a forward step into a later year triggers a reload. For example, paging
                // from the last month of a year into the first month of the next makes the year
                // larger by one.
                if (firstDayOfMonth.getYear() > selectedYear) {
                    selectedYear = firstDayOfMonth.getYear();
                    loadClassTableByYear(String.valueOf(selectedYear));
                }
            }

            @Override
            public void onPrevClick(TextView month,LocalDate mfirstDayOfLastMonth, LocalDate firstDayOfMonth, CalendarManager.State mode) {
                // Paging back from the first month of a year into the last month of the previous
                // year makes the year one smaller and reloads that year.
                if (firstDayOfMonth.getYear() < selectedYear) {
                    selectedYear = firstDayOfMonth.getYear();
                    loadClassTableByYear(String.valueOf(selectedYear));
                }
            }
        });
    }

    /**
     * 按年份加载课程表，结果交给日历显示
     */
    private void loadClassTableByYear(final String year) {
        // The maps are shared with the day load, so they are cleared first; otherwise a leftover
        // pre_date key would travel with this request.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("year", year);
        headers2.put("vcode", CommonUtils.getVersionName(MyClassItemTableActivity.this));
        params2.clear();
        // Each callback below ends this progress with hideLoading.
        showProgress();
        // The encrypted payload and the sign are both built from the same map, so they describe
        // the same fields.
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        // Volley serves higher-priority requests first, so the year's dates go ahead of queued
        // normal requests.
        postRequestWithPriority(ApiUrls.getInstance().getMyClassDateUrl, params2, Request.Priority.HIGH, new JsonResponseHandler(this, String.class) {

            @Override
            protected void onSuccess(Serializable entry) {
                handleData((String) entry);
            }

            @Override
            protected void onMsg(String msg, String code) {
                hideLoading();
                ToastUtils.showToast(msg);
            }

            protected void handleData(String s) {
            }

            // The parsed list of dates is passed to the calendar as it is.
            @Override
            protected void onSuccess(ArrayList datas) {
                hideLoading();
                showContent();

                calendarView.setList(datas);

                if (firstLoad) {
                    // The list (and with it the calendar, its header) shows once a day is loaded:
                    // the first time, the day selected, today.
                    firstLoad = false;
                    loadClassTableByDate(calendarView.getSelectedDate().toString());
                }

                if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                    loadingDialog2.dismiss();
                }
            }

            // Failure and transport errors both show the full error view, whose retry reloads the
            // year.
            @Override
            protected void onFailure(String msg) {
                hideLoading();
                showLoadError();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showLoadError();
            }
        });


    }

    /**
     * On retry the year is recomputed from the active month, so after paging it loads the year
     * currently on screen.
     */
    public void showLoadError() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View retryView) {
                selectedYear = calendarSettings.getActiveMonth().getYear();
                loadClassTableByYear(String.valueOf(selectedYear));

            }
        });
    }

    /**
     * Unlike the year load, this shows no progress dialog. Each callback instead ends the list's
     * refresh indicator.
     */
    private void loadClassTableByDate(final String date) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        // LocalDate.toString gives the ISO yyyy-MM-dd form.
        headers2.put("pre_date", date);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        postRequestWithListener(ApiUrls.getInstance().getClassByDateUrl, params2, new JsonResponseHandler(
                this, MyClassItemTableBean.class) {
            @Override
            protected void onSuccess(Serializable entry) {
                handleData((MyClassItemTableBean) entry);
            }

            @Override
            protected void onMsg(String msg, String code) {
                hideLoading();
                ToastUtils.showToast(msg);
                recyclerView.refreshComplete();
            }

            protected void handleData(MyClassItemTableBean myClassItemTableBean) {


            }

            @Override
            protected void onSuccess(final ArrayList datas) {

                Logger.log("list i: " + datas.toString());
                // An empty list shows the "no courses" text and removes the divider. A non-empty
                // list hides the text and puts the divider back.
                if (datas != null && datas.isEmpty()) {

                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.str_no_courses);
                        recyclerView.removeItemDecoration(itemDecoration);
                    }


                } else {
                    if (emptyView != null)
                        emptyView.setVisibility(View.GONE);
                    // Removing before adding keeps exactly one divider, whether or not the
                    // previous day was empty.
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                if (classItemAdapter != null)
                    classItemAdapter = null;
                // The adapter is rebuilt around the new list instead of being updated in place.
                classItemAdapter = new MyClassItemAdapter(
                        MyClassItemTableActivity.this, datas);
                recyclerView.setAdapter(classItemAdapter);
                recyclerView.refreshComplete();
            }

            // Failures only show a toast, so the previous day's rows stay on screen.
            @Override
            protected void onFailure(String msg) {
                recyclerView.refreshComplete();
                ToastUtils.showToastRes(R.string.net_error);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recyclerView.refreshComplete();
                ToastUtils.showToastRes(R.string.net_error);
            }
        });
    }

    @Override

    protected void onDestroy() {
        super.onDestroy();
        // The next creation starts again with the automatic day load after the first year load.
        firstLoad = true;
        if (loadingDialog2 != null) {
            if (loadingDialog2.isShowing()) {
                loadingDialog2.dismiss();
            }
            loadingDialog2 = null;
        }
        headerView = null;
        // Cancellation is keyed by each endpoint URL this screen posts to.
        RequestManager.cancelRequest(ApiUrls.getInstance().getMyClassDateUrl);
        RequestManager.cancelRequest(ApiUrls.getInstance().getClassByDateUrl);

    }

}
