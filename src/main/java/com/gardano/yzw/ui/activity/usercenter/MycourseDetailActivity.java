/*
 * Shows one purchased course as a header above a paged list of lesson log rows. The header holds
 * the course info, its status, the renew and refund buttons, and a table of lessons that can be
 * put on leave. onStart resets paging and calls loadCourseDetail. When that succeeds, it stores
 * courseDetail, fills the header through initViews and then requests the first log page; later
 * pages come from the list's load-more callback. Leave, cancel-leave and cancel-refund requests
 * each end by clearing the log rows and leave rows and reloading the detail. The detail, log,
 * leave and cancel requests reuse the headers2 and params2 maps, clearing them before each use.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.ClassTableBean;
import com.gardano.yzw.model.LeaveApplyBean;
import com.gardano.yzw.model.LeaveTableBean;
import com.gardano.yzw.model.Lessons;
import com.gardano.yzw.model.MyCourses;
import com.gardano.yzw.model.ProtocolVersionBean;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassXuFeiOrderActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.AttentionDialog;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 课程详情页面
 */
public class MycourseDetailActivity extends BaseTitleActivity implements OnClickListener {

    /**
     * The user logged in when the screen was created; onStart compares it with the current login
     * to notice an account switch.
     */
    private UserBean user;
    /**
     * The course comes from the intent extra or from saved state under "mycourses_bean". Only its
     * user_course_id is read, and "0" is sent in its place when it is null.
     */
    private MyCourses myCourse;
    /**
     * The full detail returned by the server, null until the first detail request succeeds. The
     * header, the leave rows, both buttons and the history filter all read it, so they depend on
     * that response having arrived.
     */
    private MyCourses courseDetail;

    /**
     * Shown only for course type "2", in place of the lesson time line.
     */
    private TextView hourHideView;
    private TextView courseNameView;
    private TextView studentNameView;
    private TextView statusView;
    private TextView lessonCountView;
    private TextView lessonTimeView;
    private TextView firstLessonTimeView;
    private TextView buyTimeView;
    private TextView localView;
    /**
     * Its tag holds 1 when renewal is allowed and 0 otherwise, and onClick reads the tag rather
     * than the course fields.
     */
    private Button renewButton;
    private Button refundButton;
    private LinearLayout buttonLayout;

    private XRecyclerView courseLogList;
    private CourseLogAdapter courseLogAdapter;

    /**
     * Number of the next log page to request. It is reset to 1 before each full reload and
     * incremented after each page that loads. The error handlers use the value 1 to tell a first
     * load from a load-more.
     */
    private int pageNum = 1;
    private List<Integer> statusCodes = new ArrayList<>();

    /**
     * Holds one inflated row per leave table entry. Rows are only ever appended, so every reload
     * path empties it first to avoid duplicate rows.
     */
    private LinearLayout leaveTableLayout;
    /**
     * Wrapper around the leave rows; it is hidden when leave_status is "3" or when there are no
     * entries.
     */
    private LinearLayout leaveTableBaseLayout;
    private LinearLayout courseHistoryTitleLayout;
    /**
     * Filter toggle for the log list; the adapter reads its checked state whenever a page is
     * appended.
     */
    private CheckBox leaveHistoryCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoursedetail);

        setTitleBarBackground(R.color.title_orange);
        setTitleRes(R.string.str_mycourses_detail);

        user = YZApplication.getInstance().getLoggedInUser();
        // Saved state is read before the intent, so a recreated screen keeps the course it was
        // showing; loading itself waits for onStart.
        if (savedInstanceState != null) {
            myCourse = (MyCourses) savedInstanceState.getSerializable("mycourses_bean");
        } else {
            myCourse = (MyCourses) getIntent().getExtras().getSerializable("mycourses_bean");
        }

        statusCodes.add(1);
        statusCodes.add(5);
        statusCodes.add(7);
    }

    /**
     * Saves the incoming course so onCreate can read it back from the bundle when the activity is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mycourses_bean", this.myCourse);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the screen returns to the foreground, and the reload below
        // appends the leave rows again, so the old rows are removed first.
        if (leaveTableLayout != null) leaveTableLayout.removeAllViews();

        UserBean currentUser = YZApplication.getInstance().getLoggedInUser();
        // The screen leaves only when both users are known and their ids differ. It returns to
        // MainActivity with CLEAR_TOP, which drops the activities above it, and finishes itself. A
        // null on either side falls through to the reload.
        if (!(user == null || currentUser == null) && (!TextUtils.equals(user.getUser_id(), currentUser.getUser_id()))) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();

        } else {
            showProgress();

            // Resets paging for a full reload: it clears the rows, restarts at page 1 and
            // re-enables load-more, which an earlier empty page may have turned off. courseLogList
            // is used without a null check, so setupViews must already have run.
            if (courseLogAdapter != null) courseLogAdapter.clearItems();
            pageNum = 1;
            courseLogList.setLoadingMoreEnabled(true);
            courseLogList.reset();

            // Without network the error view is shown; its retry calls loadCourseDetail once the
            // network is back.
            if (YZApplication.getInstance().isNetworkAvailable(MycourseDetailActivity.this)) {
                loadCourseDetail();
            } else {
                showLoadError();
                ToastUtils.showRes(R.string.net_no);
            }
        }
    }

    /**
     * Builds the list with the course header added as a header view, so the header and log rows
     * scroll together. Pull-to-refresh stays off, and load-more stays off until onStart enables
     * it.
     */
    @Override
    protected void setupViews() {
        super.setupViews();

        courseLogList = (XRecyclerView) findViewById(R.id.amcd_rv_courselog);

        //初始化HeaderView
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_coursedetail, null, false);

        hourHideView = (TextView) headerView.findViewById(R.id.hour_hide);

        courseNameView = (TextView) headerView.findViewById(R.id.hcd_tv_coursename);
        studentNameView = (TextView) headerView.findViewById(R.id.hcd_tv_studentname);

        statusView = (TextView) headerView.findViewById(R.id.hcd_tv_status);
        lessonCountView = (TextView) headerView.findViewById(R.id.hcd_tv_mylessonnum);
        lessonTimeView = (TextView) headerView.findViewById(R.id.hcd_tv_lessontime);

        firstLessonTimeView = (TextView) headerView.findViewById(R.id.hcd_tv_fistlessontime);
        buyTimeView = (TextView) headerView.findViewById(R.id.hcd_tv_buytime);
        localView = (TextView) headerView.findViewById(R.id.hcd_tv_local);

        renewButton = (Button) headerView.findViewById(R.id.hcd_btn_xufei);
        refundButton = (Button) headerView.findViewById(R.id.hcd_btn_tuikuan);
        buttonLayout = (LinearLayout) headerView.findViewById(R.id.hcd_layout_buttons);

        // Both header buttons route to this activity's onClick, which tells them apart by view id.
        refundButton.setOnClickListener(this);
        renewButton.setOnClickListener(this);

        leaveTableLayout = (LinearLayout) headerView.findViewById(R.id.hcd_layout_leavetable);
        leaveTableBaseLayout = (LinearLayout) headerView.findViewById(R.id.hcd_layout_leavetablebase);

        //课程日志标题布局
        courseHistoryTitleLayout = (LinearLayout) headerView.findViewById(R.id.hcd_layout_coursehistorytitle);
        leaveHistoryCheckBox = (CheckBox) headerView.findViewById(R.id.hcd_cb_leavehistory);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        courseLogList.setLayoutManager(layoutManager);

        courseLogList.setRefreshProgressStyle(22);
        courseLogList.setLaodingMoreProgressStyle(7);
        courseLogList.setArrowImageView(R.drawable.ic_font_downgrey);

        courseLogList.addHeaderView(headerView);
        courseLogList.setPullRefreshEnabled(false);//不支持下拉刷新
        courseLogList.setLoadingMoreEnabled(false);

        courseLogAdapter = new CourseLogAdapter();
        courseLogList.setAdapter(courseLogAdapter);

        // Only onLoadMore does work; each call requests page pageNum. When offline it closes the
        // load-more footer at once, so it can be triggered again.
        courseLogList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
            }

            @Override
            public void onLoadMore() {
                //上拉加载更多
                if (YZApplication.getInstance().isNetworkAvailable(MycourseDetailActivity.this)) {
                    loadCourseLog();
                } else {
                    ToastUtils.showRes(R.string.net_no);
                    courseLogList.loadMoreComplete();//加载完成
                }
            }
        });
    }

    /**
     * Fills the header from courseDetail, so it must only run after the detail response is stored.
     * The leave rows it appends through showLeaveTable are not cleared here; callers remove them
     * beforehand.
     */
    private void initViews() {

        courseNameView.setText(courseDetail.getClass_info().getName() + "(" + courseDetail.getTeacher().getName() + ")");
        localView.setText("上课地点：" + courseDetail.getBranch().getName() + "(电话：" + courseDetail.getBranch().getPhone() + ")");
        studentNameView.setText("上课学员：" + courseDetail.getStudent().getName());
        buyTimeView.setText("购买时间：" + courseDetail.getBuy_time());
        firstLessonTimeView.setText("首次上课：" + courseDetail.getClass_info().getStart_lesson());

        // Joins each lesson's week and time with newlines, with no trailing newline. For two
        // lessons ("周一","10:00") and ("周三","14:00") the text is "周一 10:00\n周三 14:00". When the
        // list is null or empty, the count and time views keep whatever they showed before.
        List<Lessons> items = courseDetail.getClass_info().getLessons();
        StringBuffer sb = new StringBuffer();
        if (items != null && items.size() > 0) {

            for (int i = 0; i < items.size(); i++) {
                Lessons itemBean = items.get(i);

                if (i < (items.size() - 1)) {
                    sb.append(itemBean.getWeek() + " " + itemBean.getWhen_lesson());
                    sb.append("\n");
                } else {
                    sb.append(itemBean.getWeek() + " " + itemBean.getWhen_lesson());
                }
            }

            // Course type decides the count format. "2" shows the half-formatted count with the
            // hidden-hour view and no time line. "3" shows "my/all课时", for example "4/12课时". Any
            // other type shows "my课时".
            if ("2".equals(courseDetail.getCourse().getCourse_type())) {
                lessonTimeView.setVisibility(View.GONE);
                lessonCountView.setText(CommonUtils.formatHalf(courseDetail.getMy_lesson()));
                hourHideView.setVisibility(View.VISIBLE);
            } else if ("3".equals(courseDetail.getCourse().getCourse_type())) {
                lessonCountView.setText(courseDetail.getMy_lesson()+"/"+courseDetail.getAll_lesson()+"课时");
                lessonTimeView.setVisibility(View.VISIBLE);
                hourHideView.setVisibility(View.GONE);
                if (TextUtils.equals(courseDetail.getClass_info() != null ? courseDetail.getClass_info().getLesson_num() : "0", "0")) {
                    lessonTimeView.setText("上课时间：" + sb.toString());
                } else {
                    lessonTimeView.setText("上课时间：" + sb.toString());
                }
            } else {
                lessonCountView.setText(courseDetail.getMy_lesson() + "课时");
                lessonTimeView.setVisibility(View.VISIBLE);
                hourHideView.setVisibility(View.GONE);
                if (TextUtils.equals(courseDetail.getClass_info() != null ? courseDetail.getClass_info().getLesson_num() : "0", "0")) {
                    lessonTimeView.setText("上课时间：" + sb.toString());
                } else {
                    lessonTimeView.setText("上课时间：" + sb.toString());
                }
            }
        }

        // Status drives the label and buttons. "1" (finished) and "4" (refunded) hide both
        // buttons. "2" (refund pending) turns the refund button into cancel-application. "3" (on
        // leave), "0" and any other value show the refund button and let updateRenewButton decide
        // on renewal. The renew tag is set to 0 wherever renewal is hidden.
        if (TextUtils.equals(courseDetail.getStatus(), "1")) {//已结课 结束

            statusView.setText("已完结");
            statusView.setVisibility(View.VISIBLE);

            refundButton.setVisibility(View.GONE);

            renewButton.setVisibility(View.GONE);
            renewButton.setTag(0);

        } else if (TextUtils.equals(courseDetail.getStatus(), "2")) {

            statusView.setText("退班中");
            statusView.setVisibility(View.VISIBLE);

            refundButton.setText("取消申请");
            refundButton.setVisibility(View.VISIBLE);

            renewButton.setVisibility(View.GONE);
            renewButton.setTag(0);

        } else if (TextUtils.equals(courseDetail.getStatus(), "3")) {

            statusView.setText("请假中");
            statusView.setVisibility(View.VISIBLE);

            refundButton.setVisibility(View.VISIBLE);
            refundButton.setText("退班");

            updateRenewButton();

        } else if (TextUtils.equals(courseDetail.getStatus(), "4")) {//已退班 结课

            statusView.setText("已退班");
            statusView.setVisibility(View.VISIBLE);

            refundButton.setVisibility(View.GONE);

            renewButton.setVisibility(View.GONE);
            renewButton.setTag(0);

        } else if (TextUtils.equals(courseDetail.getStatus(), "0")) {//正常状态

            statusView.setText("");
            statusView.setVisibility(View.GONE);

            refundButton.setVisibility(View.VISIBLE);
            refundButton.setText("退班");

            updateRenewButton();
        } else {

            statusView.setText("");
            statusView.setVisibility(View.GONE);

            refundButton.setVisibility(View.VISIBLE);
            refundButton.setText("退班");

            updateRenewButton();
        }

        //当课程状态已退班和已结课时，都不显示按钮布局
        if (TextUtils.equals(courseDetail.getStatus(), "1") || TextUtils.equals(courseDetail.getStatus(), "4")) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }

        //这里根据leave_status进行一次预处理。如果等于3，那么这里不显示请假列表
        if (TextUtils.equals(courseDetail.leave_status, "3")) {
            leaveTableBaseLayout.setVisibility(View.GONE);
        } else {
            leaveTableBaseLayout.setVisibility(View.VISIBLE);
            //显示请假列表
            showLeaveTable();
        }
    }

    /**
     * Renewal is shown, with tag 1, only for course type "3". It is called for statuses "0", "3"
     * and unrecognised ones.
     */
    private void updateRenewButton() {
        //只有课程类型为3时支持续费
        if (TextUtils.equals(courseDetail.getCourse().getCourse_type(), "3")) {
            renewButton.setVisibility(View.VISIBLE);
            renewButton.setTag(1);
        } else {
            renewButton.setVisibility(View.GONE);
            renewButton.setTag(0);
        }
    }

    /**
     * 更新课程请假列表
     */
    private void showLeaveTable() {

        // For a null or empty table it hides the section and returns, adding no rows. Otherwise it
        // appends one row per entry in list order.
        if (courseDetail.leava_table == null || courseDetail.leava_table.size() <= 0) {
            //如果没有leavetable 不显示
            leaveTableBaseLayout.setVisibility(View.GONE);
            return;
        } else {
            leaveTableBaseLayout.setVisibility(View.VISIBLE);
        }

        for (LeaveTableBean leaveTable : courseDetail.leava_table) {
            View itemView = createLeaveItemView(leaveTable);

            leaveTableLayout.addView(itemView);
        }
    }

    /**
     * 初始化课程记录标题布局
     */
    private void setupLeaveHistory() {
        // Runs after each log page arrives. With no rows the whole title bar hides. Otherwise the
        // listener is set again on each call, and that replaces the previous one, so a toggle is
        // handled once.
        List<ClassTableBean> courseItems = courseLogAdapter.getItems();
        if (courseItems.size() > 0) {
            courseHistoryTitleLayout.setVisibility(View.VISIBLE);

            leaveHistoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Checking saves the full rows and their status "1" subset, then shows only
                    // that subset; unchecking restores the saved full list. backupItems must run
                    // before showActiveItems, which reads the subset it builds.
                    if (isChecked) {
                        leaveHistoryCheckBox.setTextColor(Color.parseColor("#f1663d"));
                        leaveHistoryCheckBox.setBackgroundResource(R.drawable.shape_leavehistory_checked);
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_checkmark);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        leaveHistoryCheckBox.setCompoundDrawables(drawable, null, null, null);
                        leaveHistoryCheckBox.setCompoundDrawablePadding(16);
                        //处理只显示有效课程
                        courseLogAdapter.backupItems();
                        courseLogAdapter.showActiveItems();
                    } else {
                        leaveHistoryCheckBox.setTextColor(Color.parseColor("#666666"));
                        leaveHistoryCheckBox.setBackgroundResource(R.drawable.shape_leavehistory_unchecked);
                        leaveHistoryCheckBox.setCompoundDrawables(null, null, null, null);
                        //显示全部课程
                        courseLogAdapter.showAllItems();
                    }
                }
            });

            //这里根据leave_status判定显示与否，1不显示，其余显示
            if (TextUtils.equals(courseDetail.leave_status, "1")) {
                leaveHistoryCheckBox.setVisibility(View.GONE);
            } else {
                leaveHistoryCheckBox.setVisibility(View.VISIBLE);
            }
        } else {
            courseHistoryTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据leave_status展示不同效果，0时，可请假。
     * 1时，不显示。
     * 2，显示不能请假的提示。
     */
    private View createLeaveItemView(final LeaveTableBean leaveTable) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View itemView = inflater.inflate(R.layout.item_header_leavetable, null);
        final TextView lessonDateView = (TextView) itemView.findViewById(R.id.ihlt_tv_lessondate);
        TextView lessonTimeView = (TextView) itemView.findViewById(R.id.ihlt_tv_lessontime);
        TextView lessonNoView = (TextView) itemView.findViewById(R.id.ihlt_tv_lessonno);

        TextView leaveStatusView = (TextView) itemView.findViewById(R.id.ihlt_tv_leavestatus);

        lessonDateView.setText(leaveTable.lesson_date);
        lessonTimeView.setText(leaveTable.time);
        lessonNoView.setText("第" + leaveTable.lesson_no + "节课");

        leaveStatusView.setText(leaveTable.status == 1 ? "取消请假" : "请假");

        //leave_status为0，可请假；1，不显示；2，不能请假。
        if (TextUtils.equals(courseDetail.leave_status, "0")) {
            leaveStatusView.setVisibility(View.VISIBLE);
            leaveStatusView.setBackgroundResource(R.drawable.bg_leave);
            lessonDateView.setEnabled(true);

            leaveStatusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap also shows a toast with the lesson number and the entry status.
                    ToastUtils.showText(leaveTable.lesson_no + ", " + leaveTable.status);

                    // Entry status 1 means the lesson is already on leave, so a tap asks to cancel
                    // it. Any other status starts the leave flow through confirmLeave.
                    if (leaveTable.status == 1) {//取消请假
                        confirmCancelLeave(leaveTable.lesson_no);
                    } else {//请假
                        confirmLeave(leaveTable);
                    }
                }
            });

            lessonDateView.setClickable(true);
        } else if (TextUtils.equals(courseDetail.leave_status, "1")) {
            leaveStatusView.setVisibility(View.GONE);
        } else if (TextUtils.equals(courseDetail.leave_status, "2")) {
            // For "2" the label is grey, and a tap only shows courseDetail's leave_hide text in a
            // hint dialog, sending no request.
            leaveStatusView.setVisibility(View.VISIBLE);
            leaveStatusView.setBackgroundResource(R.drawable.ic_bg_rt_gray);

            leaveStatusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.showHintDialog(MycourseDetailActivity.this, courseDetail.getLeave_hide(), new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {
            // Values other than "0", "1" and "2" behave like "0".
            leaveStatusView.setVisibility(View.VISIBLE);
            leaveStatusView.setBackgroundResource(R.drawable.bg_leave);
            lessonDateView.setEnabled(true);

            lessonDateView.setClickable(true);

            leaveStatusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtils.showText(leaveTable.lesson_no + ", " + leaveTable.status);

                    if (leaveTable.status == 1) {//取消请假
                        confirmCancelLeave(leaveTable.lesson_no);
                    } else {//请假
                        confirmLeave(leaveTable);
                    }
                }
            });
        }

        return itemView;
    }

    /**
     * 点击请假课程，弹出确认对话框
     */
    private void confirmLeave(final LeaveTableBean leaveTable) {
        DialogUtils.showAskDialog(this, "确定要请假吗\n上课日期：" + leaveTable.lesson_date, new DialogUtils.ConfirmCallback() {

            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                if (YZApplication.getInstance().isNetworkAvailable(MycourseDetailActivity.this)) {
                    showLeaveProtocol(leaveTable.lesson_no);
                } else {
                    ToastUtils.showRes(R.string.net_no);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * 显示请假协议，同意后，才可以请假
     */
    public void showLeaveProtocol(final String lessonNo) {
        final UserBean user = YZApplication.getInstance().getLoggedInUser();

        final ProtocolVersionBean pvb = YZApplication.getInstance().getProtocolVersionConfig();
        // The token, protocol version and app version name are encrypted into "param" and signed
        // into "sign". Both are built once here, before the dialog shows, and reused when the user
        // agrees.
        Map<String, String> params = new TreeMap<>();
        Map<String, String> headers = new TreeMap<>();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("protocol_version", pvb.getProtocol_version());
        headers.put("vcode", CommonUtils.getVersionName(MycourseDetailActivity.this));
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));

        // The agree button posts this confirmation. Its success handler writes the latest protocol
        // version into the saved user and the saved protocol config, then submits the leave.
        final JsonResponseHandler confirmHandler = new JsonResponseHandler(MycourseDetailActivity.this, String.class) {

            @Override
            protected void onSuccess(Serializable dataJson) {//接口返回的是String型
                //接口调用成功后，更新本地版本号
                updateProtocolConfig((String) dataJson);
                // Submission happens only in this success path, so a failed or rejected
                // confirmation stops the leave.
                submitLeave(lessonNo);
            }

            @Override
            protected void onMsg(String msg, String code) {
                ToastUtils.showText(msg);
            }

            // Failure and list success do nothing, so the leave is not submitted and no message is
            // shown.
            @Override
            protected void onFailure(String error) {

            }

            @Override
            protected void onSuccess(ArrayList dataJsons) {

            }

            /**
             * 上传协议后，更新本地协议版本号
             */
            protected void updateProtocolConfig(String response) {

                ProtocolVersionBean pvb = YZApplication.getInstance().getProtocolVersionConfig();
                //版本号更新至最新
                UserBean currentUser = YZApplication.getInstance().getLoggedInUser();
                currentUser.setProtocol_version(pvb.getProtocol_version());
                YZApplication.getInstance().saveUser(currentUser);

                pvb.qj_protocol_version = user.getProtocol_version();
                pvb.mcrb_protocol_version = user.getProtocol_version();
                pvb.cz_protocol_version = user.getProtocol_version();
                pvb.mk_protocol_version = user.getProtocol_version();
                pvb.tjxy_protocol_version = user.getProtocol_version();

                ProtocolVersionBean confbean = pvb;
                YZApplication.getInstance().saveProtocolVersionConfig(confbean);
            }

        };

        ProtocolVersionBean protoconVersionConfig = YZApplication.getInstance().getProtocolVersionConfig();
        AttentionDialog.Builder builder = new AttentionDialog.Builder(this);
        builder.setTitle(R.string.attention_title_leave);
        builder.setScrollable(true);
        // Literal backslash-n pairs in the stored agreement text become real line breaks.
        builder.setMessage(YZApplication.getInstance().getProtocolVersionConfig().qj_protocol.replace("\\n", "\n"));
        // Agree closes the dialog, then records qj_protocol_version as the current protocol
        // version and saves it before posting the confirmation. The stored version therefore
        // changes even if the request then fails.
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                //缓存协议版本号
                ProtocolVersionBean conf = YZApplication.getInstance().getProtocolVersionConfig();
                conf.qj_protocol_version = conf.getProtocol_version();
                YZApplication.getInstance().saveProtocolVersionConfig(conf);

                postRequest(ApiUrls.getInstance().confirmUserProtocolUrl, params, confirmHandler);

            }
        });
        // Close only dismisses the dialog; no leave is requested.
        builder.setNeutralButton("close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AttentionDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim_topbottom);
        // Touching outside does not dismiss the dialog, so the user has to pick one of its
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 调用接口提交用户请假申请
     */
    private void submitLeave(String lessonNo) {
        // Clearing first keeps keys left by the previous request, such as page_num, out of this
        // request and its signature.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));

        headers2.put("user_course_id", courseDetail.getUser_course_id());
        headers2.put("group_id", courseDetail.getGroup_id());
        headers2.put("lesson_no", lessonNo);

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        showLoading();
        postRequestWithListener(ApiUrls.getInstance().postLeaveApplyUrl, params2, new JsonResponseHandler(this, LeaveApplyBean.class) {
            @Override
            protected void onSuccess(Serializable dataJson) {
                handleLeaveApply((LeaveApplyBean) dataJson);
            }

            // A list response only ends the loading indicator.
            @Override
            protected void onSuccess(ArrayList dataJsons) {
                hideLoading();
            }

            @Override
            protected void onFailure(String error) {
                hideLoading();
                ToastUtils.showRes(R.string.net_no);
            }

            @Override
            protected void onMsg(String msg, String code) {
                hideLoading();
                ToastUtils.showText(msg);
            }

            protected void handleLeaveApply(final LeaveApplyBean bean) {
                hideLoading();

                ToastUtils.showText(bean.hide_msg);
                showMessage(bean.hide_msg);

                //请假完成时，显示全部课程记录
                if (courseLogAdapter != null) courseLogAdapter.clearItems();
                pageNum = 1;
                leaveTableLayout.removeAllViews();

                courseLogList.setLoadingMoreEnabled(true);
                courseLogList.reset();

                //重新加载数据
                loadCourseDetail();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.showRes(R.string.net_no);
            }
        });
    }

    /**
     * A one-button dialog; confirming only dismisses it.
     */
    private void showMessage(String msg) {
        DialogUtils.showButtonDialog(MycourseDetailActivity.this, msg, "确认", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 取消退班申请
     */
    private void cancelRefundRequest(final MyCourses cb) {

        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("user_course_id", cb.getUser_course_id());
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        showLoading();
        postRequestWithListener(ApiUrls.getInstance().cancelRefundUrl, params2, new JsonResponseHandler(this, MyCourses.class) {
            @Override
            protected void onSuccess(Serializable dataJson) {
                handleCancelRefund((MyCourses) dataJson);
            }

            @Override
            protected void onSuccess(ArrayList dataJsons) {

            }

            @Override
            protected void onFailure(String error) {
                ToastUtils.showRes(R.string.net_no);
                hideLoading();
            }

            @Override
            protected void onMsg(String msg, String code) {
                ToastUtils.showText(msg);
                hideLoading();

            }

            protected void handleCancelRefund(MyCourses response) {
                hideLoading();

                ToastUtils.showText("已取消申请");

                //刷新页面
                if (courseLogAdapter != null) courseLogAdapter.clearItems();
                pageNum = 1;
                leaveTableLayout.removeAllViews();

                courseLogList.setLoadingMoreEnabled(true);
                courseLogList.reset();

                loadCourseDetail();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showRes(R.string.net_no);
                hideLoading();
            }
        });
    }

    /**
     * 取消请假申请
     */
    private void cancelLeaveRequest(final MyCourses bean, final String lessonNo) {

        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("group_id", bean.getGroup_id());
        headers2.put("lesson_no", lessonNo);
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        showLoading();
        postRequestWithListener(ApiUrls.getInstance().cancelLeaveApplyUrl, params2, new JsonResponseHandler(this, String.class) {
            @Override
            protected void onSuccess(Serializable dataJson) {
                handleCancelLeave((String) dataJson);
            }

            @Override
            protected void onSuccess(ArrayList dataJsons) {

            }

            @Override
            protected void onFailure(String error) {
                ToastUtils.showRes(R.string.net_no);
                hideLoading();
            }

            @Override
            protected void onMsg(String msg, String code) {
                ToastUtils.showText(msg);
                hideLoading();

            }

            protected void handleCancelLeave(String response) {
                hideLoading();

                ToastUtils.showText("已取消请假");

                //刷新页面
                if (courseLogAdapter != null) courseLogAdapter.clearItems();
                pageNum = 1;
                leaveTableLayout.removeAllViews();

                courseLogList.setLoadingMoreEnabled(true);
                courseLogList.reset();

                //重新加载数据
                loadCourseDetail();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showRes(R.string.net_no);
                hideLoading();
            }
        });
    }

    /**
     * 加载课程详情
     */
    private void loadCourseDetail() {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("user_course_id", myCourse == null ? "0" : myCourse.getUser_course_id());
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        postRequestWithListener(ApiUrls.getInstance().getCourseDetailsUrl, params2, new JsonResponseHandler(MycourseDetailActivity.this, MyCourses.class) {
            @Override
            protected void onSuccess(Serializable dataJson) {
                handleCourseDetail((MyCourses) dataJson);
            }

            @Override
            protected void onSuccess(ArrayList dataJsons) {

            }

            @Override
            protected void onFailure(String error) {
                hideLoading();

                showLoadError();
                Logger.d("==========error = " + error);
                ToastUtils.showText(getString(R.string.net_error));
            }

            @Override
            protected void onMsg(String msg, String code) {
                hideLoading();

                ToastUtils.showText(msg);
                showEmptyError(msg);
            }

            protected void handleCourseDetail(MyCourses response) {

                hideLoading();
                showContent();

                // A null body keeps the previous courseDetail and loads no log page.
                if (response != null) {
                    courseDetail = response;

                    initViews();

                    //加载课程记录
                    loadCourseLog();
                } else {
                    ToastUtils.showLongText("tags_error_page");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Logger.d("==========error");

                showLoadError();
                ToastUtils.showText(getString(R.string.net_error));
            }
        });
    }

    /**
     * 加载课程记录
     */
    private void loadCourseLog() {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("user_course_id", myCourse == null ? "0" : myCourse.getUser_course_id());
        headers2.put("page_num", "" + pageNum);
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        postRequestWithListener(ApiUrls.getInstance().getClassTablesUrl, params2, new JsonResponseHandler(MycourseDetailActivity.this, ClassTableBean.class) {
            @Override
            protected void onSuccess(Serializable dataJson) {
                handleClassTable((ClassTableBean) dataJson);
            }

            protected void handleClassTable(ClassTableBean response) {

            }

            @Override
            protected void onSuccess(ArrayList dataJsons) {
                hideLoading();

                showContent();

                // Appends without clearing; full reloads clear the adapter before they start.
                courseLogAdapter.setItems(dataJsons, false);

                // An empty page ends load-more, and if the list then holds no rows at all the
                // footer shows "没有课程日志记录". Example: page 1 returns three rows, which are shown,
                // and pageNum becomes 2; page 2 returns none, so loading stops and pageNum becomes
                // 3.
                if (dataJsons == null || dataJsons.size() == 0) {
                    courseLogList.loadMoreComplete();
                    courseLogList.noMoreLoading();
                }

                if (courseLogAdapter.getItems().size() == 0) {
                    courseLogList.loadMoreComplete();
                    courseLogList.noMoreLoading("没有课程日志记录");
                }
                //更新课程记录标题布局
                if (courseLogAdapter != null) setupLeaveHistory();

                courseLogAdapter.notifyDataSetChanged();

                pageNum++;
            }

            @Override
            protected void onFailure(String error) {
                hideLoading();

                ToastUtils.showRes(R.string.net_no);
                if (pageNum == 1) {
                    showLoadError();
                    courseLogList.refreshComplete();
                } else {
                    courseLogList.loadMoreComplete();
                }
            }

            @Override
            protected void onMsg(String msg, String code) {
                hideLoading();
                ToastUtils.showText(msg);

                if (pageNum == 1) {
                    courseLogList.refreshComplete();
                } else {
                    courseLogList.loadMoreComplete();
                }
            }

        }, new Response.ErrorListener() {
            // Same split for network errors, but the no-network toast appears only for later
            // pages.
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                if (pageNum == 1) {
                    showLoadError();
                    courseLogList.refreshComplete();
                } else {
                    courseLogList.loadMoreComplete();
                    ToastUtils.showRes(R.string.net_no);
                }
            }
        });

    }

    /**
     * Shows the base error view; retry reloads the detail only when online.
     */
    private void showLoadError() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(MycourseDetailActivity.this)) {

                    // Retry empties the log and the leave rows before reloading the detail,
                    // because the reload appends the first log page and the leave rows.
                    courseLogAdapter.clearItems();
                    leaveTableLayout.removeAllViews();
                    loadCourseDetail();
                } else {
                    ToastUtils.showRes(R.string.net_no);
                }
            }
        });
    }

    /**
     * Shows the empty view with the server message, or "无已购买课程" when the message is null or empty.
     * Retry clears the log rows and reloads the detail.
     */
    private void showEmptyError(String msg) {
        showEmpty(TextUtils.isEmpty(msg) ? "无已购买课程" : msg, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(MycourseDetailActivity.this)) {
                    courseLogAdapter.clearItems();
                    loadCourseDetail();
                } else {
                    ToastUtils.showRes(R.string.net_no);
                }
            }
        });
    }

    /**
     * Drops the adapter, user and status list, and passes four request URLs to
     * RequestManager.cancel.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (courseLogAdapter != null) {
            courseLogAdapter.clearItems();
            courseLogAdapter = null;
        }
        if (user != null) user = null;
        if (statusCodes != null) {
            statusCodes.clear();
            statusCodes = null;
        }

        //结束请求
        RequestManager.cancel(ApiUrls.getInstance().getCourseDetailsUrl);
        RequestManager.cancel(ApiUrls.getInstance().getClassTablesUrl);
        RequestManager.cancel(ApiUrls.getInstance().cancelLeaveApplyUrl);
        RequestManager.cancel(ApiUrls.getInstance().getNext2TableUrl);
    }

    /**
     * 课程日志Adapter
     */
    private class CourseLogAdapter extends RecyclerView.Adapter {

        private List<ClassTableBean> items = new ArrayList<>();
        public List<ClassTableBean> activeItems = new ArrayList<>();
        public List<ClassTableBean> allItems = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ClassTableViewHolder) holder, position);
        }

        public List<ClassTableBean> getItems() {
            return items;
        }

        /**
         * Empties the shown rows and the saved full rows, then refreshes. activeItems is left as
         * it is and is rebuilt by the next backupItems.
         */
        public void clearItems() {
            items.clear();
            allItems.clear();

            notifyDataSetChanged();
        }

        /**
         * Rebuilds both saved lists from items, so the result is complete only while items holds
         * every row; setItems and the checkbox handler call it at such points.
         */
        public void backupItems() {
            allItems.clear();
            activeItems.clear();

            allItems.addAll(items);
            for (ClassTableBean item : items) {
                if (TextUtils.equals(item.status, "1")) {
                    activeItems.add(item);
                }
            }
        }

        public void showActiveItems() {
            items.clear();
            items.addAll(activeItems);
            notifyDataSetChanged();
        }

        public void showAllItems() {
            items.clear();
            items.addAll(allItems);
            notifyDataSetChanged();
        }

        /**
         * With clear false, data is appended. When the filter is on, the full set is put back, the
         * page is appended and the subset is filtered again. Example: 5 saved rows with 2 active
         * shown, plus a page of 3 rows with 1 active, gives 8 saved rows and 3 shown.
         */
        public void setItems(List<ClassTableBean> data, boolean clear) {
            if (clear) items.clear();
            // While only active lessons show, the page joins all the rows, which are filtered again.
            boolean activeOnly = leaveHistoryCheckBox.isChecked();
            if (activeOnly) showAllItems();
            items.addAll(data);
            if (activeOnly) {
                backupItems();
                showActiveItems();
            }

            notifyDataSetChanged();
        }

        public class ClassTableViewHolder extends RecyclerView.ViewHolder {
            TextView dateView;
            TextView timeView;
            TextView numView;
            TextView statusView;

            public ClassTableViewHolder(View itemView) {
                super(itemView);

                dateView = (TextView) itemView.findViewById(R.id.ilct_tv_lessondate);
                timeView = (TextView) itemView.findViewById(R.id.ilct_tv_lessontime);
                numView = (TextView) itemView.findViewById(R.id.ilct_tv_lessonnum);
                statusView = (TextView) itemView.findViewById(R.id.ilct_tv_status);
            }
        }

        public ClassTableViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MycourseDetailActivity.this).inflate(R.layout.item_list_classtable, parent, false);
            return new ClassTableViewHolder(view);
        }

        /**
         * The label comes from getStatus(), while the text color is chosen from the raw status
         * field: rows with "1" get one color and all others another.
         */
        public void bindItemHolder(ClassTableViewHolder holder, int position) {
            final ClassTableBean itemBean = items.get(position);
            holder.dateView.setText(itemBean.lesson_date);
            holder.timeView.setText(itemBean.lesson_time);
            holder.numView.setText("第" + itemBean.lesson_num + "节课");
            holder.statusView.setText(itemBean.getStatus());

            if (TextUtils.equals(itemBean.status, "1")) {
                holder.statusView.setTextColor(Color.parseColor("#f1663d"));
            } else {
                holder.statusView.setTextColor(Color.parseColor("#58c45f"));
            }
        }
    }

    /**
     * Routes the two header buttons by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hcd_btn_xufei:// 续费
                // Opens the renewal order screen with courseDetail only when initViews left tag 1,
                // that is, course type "3" with a status that allows renewal; tag 0 shows a toast
                // instead.
                int tag = (int) renewButton.getTag();
                if (tag == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xf_mycourse", courseDetail);
                    IntentUtils.startActivitySlideRightWithBundle(this, SubmitClassXuFeiOrderActivity.class, bundle);
                } else {
                    ToastUtils.showText("目前不能续费");
                }
                break;

            case R.id.hcd_btn_tuikuan://退班，根据courseDetail的状态不同，处理不同
                // Before the detail has loaded, the refund button only shows toasts.
                if (courseDetail == null) {
                    ToastUtils.showText("mMycourseBean == null ？" + (courseDetail == null));
                    ToastUtils.showText("暂时不能退班");
                    return;
                }

                //正常状态，可以退班
                if (TextUtils.equals(courseDetail.getStatus(), "0")) {
                    if (TextUtils.equals("3", courseDetail.getCourse().getCourse_type())) {

                        Intent i = new Intent(this, ClassCashRefundReasonActivity.class);
                        i.putExtra("usercourseid", courseDetail.getUser_course_id());
                        i.putExtra("refundtype", "1");
                        startActivity(i);
                    } else {//其它的课程类型

                        Intent intent = new Intent(MycourseDetailActivity.this, RefundReasonActivity.class);
                        intent.putExtra("courseorderid", courseDetail.getOrder_id());
                        intent.putExtra("usercourseid", courseDetail.getUser_course_id());
                        intent.putExtra("courseistuikuan", "2");
                        intent.putExtra("coursestudentid", courseDetail.getStudent().getId());
                        intent.putExtra("refundtype", "0");
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(courseDetail.getStatus(), "2")) {//退班中
                    //取消退班申请
                    String title = "确定要取消退班申请吗";
                    switch (Integer.valueOf(courseDetail.getStatus())) {
                        case 5:
                            title = "确定要取消退班申请吗？";
                            break;

                        case 7:
                            title = "确定要取消退班申请吗？";

                            break;
                        default:

                            break;
                    }

                    // Confirming withdraws the refund through cancelRefundRequest and closes the
                    // dialog.
                    DialogUtils.showConfirmDialog(this, title, new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog, int which) {
                            cancelRefundRequest(courseDetail);
                            dialog.dismiss();
                        }
                    });
                } else if (TextUtils.equals(courseDetail.getStatus(), "3")) {
                    ToastUtils.showText("请先取消请假后，再申请退班");
                } else {
                    ToastUtils.showText("暂时不能退班");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 弹出对话框，确定是否取消请假
     */
    private void confirmCancelLeave(final String lessonNo) {
        DialogUtils.showButtonDialog(this, "是否确定取消请假？", "确定", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                if (YZApplication.getInstance().isNetworkAvailable(MycourseDetailActivity.this)) {
                    //发送取消请假请求
                    cancelLeaveRequest(courseDetail, lessonNo);
                } else {
                    ToastUtils.showRes(R.string.net_no);
                }

                dialog.dismiss();
            }
        });
    }
}
