/*
 * Builds the screen where a user confirms renewing an existing course and places the order. The
 * course to renew arrives as a serialized MyCourses extra and is read in setupViews. On start the
 * screen runs a chain of requests: loadLessons fills the package list through LessonAdapter, then
 * loadStudent computes and shows the total through the benefit layout. Picking a package or
 * toggling the ticket checkbox recomputes the total with either the remaining ticket count or
 * zero. Submitting posts the selected package and ticket choice, then opens the payment screen
 * with the new order id.
 */
package com.gardano.yzw.ui.activity.dancesnew;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.DialogClickListener;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.LessonArrayBean;
import com.gardano.yzw.model.MyCourses;
import com.gardano.yzw.model.OrderBean;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 课程续费订单确定页面
 */
public class SubmitClassXuFeiOrderActivity extends BaseTitleActivity
        implements View.OnClickListener
{
    /**
     * Read in onCreate and compared in onStart, so the screen closes if a different account is
     * logged in when it returns to the foreground.
     */
    private UserBean           user;      //用户个人信息
    /**
     * Both start as placeholders and are filled from the passed course in setupViews; orderId
     * falls back to "0" when the course has none and is replaced by the new order's id once an
     * order is created.
     */
    private String             classId = "", orderId = "0";
    private String             studentId = "";
    private int                buyNum = 1;

    /**
     * Holds the selectable course packages; it gets its adapter only after the lesson request
     * returns a non-empty list.
     */
    private InnerListView      classPackageList;//课程包
    private LessonAdapter      adapter;
    private TextView           totalMoneyView;//总金额
    /**
     * Computes the displayed total; every recalculation goes through it, with either the ticket
     * count or zero as the ticket argument.
     */
    private BenefitLinnerlayout    benefitLayout;
    private TextView           ticketUseNumView;//使用数量
    /**
     * Its enabled and checked state decides whether tickets are counted in the total and whether
     * use_ticket is sent as "1" on submit.
     */
    private CheckBox           ticketCheckBox;//使用按钮
    private RelativeLayout ticketContentLayout;
    private LinearLayout ticketTitleLayout;
    /**
     * Formats every money value with exactly two decimals, e.g. 5 shows as "5.00" and 1234.5 as
     * "1234.50".
     */
    private DecimalFormat      priceFormat;
    /**
     * Must be non-null before the lesson list arrives, because the adapter, the click handlers and
     * the request callbacks read its course, ticket count and student without checking.
     */
    private MyCourses myCourses;//课程包续费对象

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submitclassxufeiorder);
        setTitleBarBackground(R.color.title_orange);
        setTitleRes(R.string.str_confirm_xufei);
        // Shows the loading state at once, before any request has been sent.
        showProgress();
        priceFormat = new DecimalFormat("##0.00");
        user = YZApplication.getInstance().getLoggedInUser();
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        UserBean userBean0 = YZApplication.getInstance().getLoggedInUser();
        // Carries on when either user is null or both have the same id; only a switch to a
        // different logged-in account reaches the finish branch.
        if (user == null || userBean0 == null || TextUtils.equals(user.getUser_id(), userBean0.getUser_id()))
        {
            if (YZApplication.getInstance().isNetworkAvailable(this))
            {
                // Runs on every start, so returning to the screen reloads packages and the total
                // from the server.
                showProgress(); loadLessons();
            }
            else { showLoadError(); }
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ascxfo_tv_submitxufeiorder://提交续费订单
                // The order is only sent after the user accepts the purchase agreement dialog, and
                // the network is checked again at that moment rather than when the button was
                // tapped.
                DialogUtils.showBuyCourseVipDialog(this, YZApplication.getInstance().getProtocolVersionConfig().mk_protocol, new DialogClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface dialog, int which) {
                        if (YZApplication.getInstance().isNetworkAvailable(SubmitClassXuFeiOrderActivity.this)) {
                            submitOrder();
                        } else {
                            ToastUtils.show(R.string.net_no);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        findViewById(R.id.ascxfo_tv_submitxufeiorder).setOnClickListener(this);
        TextView class_nameView = (TextView) findViewById(R.id.ascxfo_tv_class_name);
        TextView studentView = (TextView) findViewById(R.id.ascxfo_tv_student);
        // The student line is filled in below but stays hidden on this screen.
        studentView.setVisibility(View.GONE);
        TextView whenView = (TextView) findViewById(R.id.ascxfo_tv_when);
        totalMoneyView = (TextView) findViewById(R.id.ascxfo_tv_totalmoney);
        benefitLayout = (BenefitLinnerlayout) findViewById(R.id.benefit_layout);

        ticketUseNumView = (TextView) findViewById(R.id.ascxfo_tv_keciquan_usenum);
        ticketCheckBox = (CheckBox) findViewById(R.id.ascxfo_rb_keciquan_use);
        ticketContentLayout = (RelativeLayout) findViewById(R.id.ascxfo_layout_keciquan_content);
        ticketTitleLayout = (LinearLayout) findViewById(R.id.ascxfo_layout_keciquan_title);

        //传入的续费课程
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the "xf_mycourse" extra is read; without it every id keeps its placeholder and
            // the ticket section is left in its layout defaults.
            myCourses = (MyCourses) extras.getSerializable("xf_mycourse");
        }
        if (myCourses != null) {
            classId = myCourses.getClass_info() == null ? "" : myCourses.getClass_info().getId();
            studentId = myCourses.getStudent() == null ? "" : myCourses.getStudent().getId();
            // An empty order id from the course is sent as "0" so the lesson request always has a
            // value.
            orderId = TextUtils.isEmpty(myCourses.getOrder_id()) ? "0" : myCourses.getOrder_id();
            class_nameView.setText("课程名称："+(myCourses.getClass_info() != null ? myCourses.getClass_info().getName() : ""));
            studentView.setText("学员名称："+(myCourses.getStudent() != null ? myCourses.getStudent().getName() : ""));
            whenView.setText("上课地点："+(myCourses.getBranch() != null ? myCourses.getBranch().getName() : ""));
            //课程是否可使用课次券
            if (TextUtils.equals(myCourses.getCourse().getIs_use_ticket(), "1")){
                ticketContentLayout.setVisibility(View.VISIBLE);
                ticketTitleLayout.setVisibility(View.VISIBLE);
            }else {
                ticketContentLayout.setVisibility(View.GONE);
                ticketTitleLayout.setVisibility(View.GONE);
            }
            // A ticket count of exactly "0" hides and disables the checkbox; any other value shows
            // it checked, so tickets are counted by default.
            if (TextUtils.equals("0", myCourses.getTicket_num())) {//课次券不可用
                ticketCheckBox.setEnabled(false);
                ticketCheckBox.setChecked(false);
                ticketCheckBox.setClickable(false);
                ticketCheckBox.setVisibility(View.GONE);
                ticketUseNumView.setText("课次券不可用");
                ticketCheckBox.setText("");
            }else {
                ticketCheckBox.setEnabled(true);
                ticketCheckBox.setChecked(true);
                ticketCheckBox.setClickable(true);
                ticketCheckBox.setVisibility(View.VISIBLE);
                ticketUseNumView.setText("剩余" + myCourses.getTicket_num() +"课次");
                // On the first call the adapter has not been built yet, so the else branch runs.
                // Example with tickets "12": the label reads "抵扣12课次". With an adapter present,
                // tickets "8" against a 10-lesson package give "课次券不足", and tickets "0" give
                // "课次券不可用".
                if (adapter != null) {//已有课程包列表
                    if (Integer.parseInt(myCourses.getTicket_num()) >= Integer.parseInt(adapter.getSelectedLesson().getQuantity())) {
                        ticketCheckBox.setText("抵扣" + myCourses.getTicket_num() + "课次");
                    }else {
                        if (Integer.parseInt(myCourses.getTicket_num()) > 0) {
                            ticketCheckBox.setText("课次券不足");
                        }else {
                            ticketCheckBox.setText("课次券不可用");
                        }
                    }
                }else {
                    ticketCheckBox.setText("抵扣" + myCourses.getTicket_num() + "课次");
                }
            }
        }
        classPackageList = (InnerListView) findViewById(R.id.ascxfo_lv_classpackage);
        classPackageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected row does nothing; setSelected toggles the flag, so
                // calling it on a selected row would clear it.
                if (!adapter.isSelected(position)) {
                    adapter.setSelected(position);

                    //先判断课程类型是团课还是一对一,然后在根据剩余多少课次券并使用
                    if (TextUtils.equals("0", myCourses.getCourse().getCourse_type())) {//团班才有课次券
                        // Both strings are parsed as integers, so a non-numeric ticket count or
                        // quantity throws here. Example: tickets "12" and quantity "10" pass;
                        // tickets "8" and quantity "10" go to the shortage branch.
                        if (Integer.parseInt(myCourses.getTicket_num()) >= Integer.parseInt(adapter.getSelectedLesson().getQuantity())) {//课次券不少于选中课包的课次
                            ticketCheckBox.setEnabled(true);
                            //之前显示“课次券不足”时重新勾选
                            if (TextUtils.equals("课次券不足", ticketCheckBox.getText().toString().trim())) {
                                ticketCheckBox.setChecked(true);
                            }
                            if (adapter.getSelectedLesson() != null) {
                                // Here the label shows the package quantity, e.g. "抵扣10课次" for
                                // tickets "12" on a 10-lesson package.
                                ticketCheckBox.setText("抵扣" + adapter.getSelectedLesson().getQuantity() + "课次");
                            }
                            if (ticketCheckBox.isChecked()) {
                                // The full remaining ticket count is passed, not the package
                                // quantity; the benefit layout decides how much of it applies.
                                float totalDiscountMoney = benefitLayout.recalculateTotal(adapter.getSelectedLesson(), Integer.parseInt(myCourses.getTicket_num()),Integer.parseInt(myCourses.getCourse().getIs_use_ticket()));
                                totalMoneyView.setText("￥" +priceFormat.format(totalDiscountMoney));
                            }else {//不抵扣课次券
                                float totalDiscountMoney = benefitLayout.recalculateTotal(adapter.getSelectedLesson(), 0,Integer.parseInt(myCourses.getCourse().getIs_use_ticket()));
                                totalMoneyView.setText("￥" +priceFormat.format(totalDiscountMoney));
                            }
                        }else {//不满足课次券
                            ticketCheckBox.setEnabled(false);
                            ticketCheckBox.setChecked(false);
                            // The shortage text is set first and then refined: a positive count
                            // keeps it, and a zero count ends with "课次券不可用!".
                            ticketCheckBox.setText("课次券不足");
                            if (adapter.getSelectedLesson() != null) {//判断是否为空
                                if (Integer.parseInt(myCourses.getTicket_num())  > 0) {
                                    ticketCheckBox.setText("课次券不足");
                                }else {
                                    ticketCheckBox.setText("课次券不可用!");
                                }
                            }
                            // Once the box is unchecked and disabled, the total is computed with
                            // zero tickets.
                            float totalDiscountMoney = benefitLayout.recalculateTotal(adapter.getSelectedLesson(),0,Integer.parseInt(myCourses.getCourse().getIs_use_ticket()));
                            totalMoneyView.setText("￥" +priceFormat.format(totalDiscountMoney));
                        }
                    }else {//其他课程类型不抵扣课次券
                        float totalDiscountMoney = benefitLayout.recalculateTotal(adapter.getSelectedLesson(),0,Integer.parseInt(myCourses.getCourse().getIs_use_ticket()));
                        totalMoneyView.setText("￥" + priceFormat.format(totalDiscountMoney));
                    }
                }
            }
        });
        ticketCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The check matters because the listener can fire before the lesson request has
                // built the adapter.
                if (adapter != null) {
                    if (isChecked) {
                        LessonArrayBean lessonArrayBean = adapter.getSelectedLesson();
                        // Checking the box is accepted only when the tickets cover the selected
                        // package. Example: tickets "8" on a 10-lesson package fall into the else
                        // branch.
                        if (Integer.parseInt(myCourses.getTicket_num()) >= Integer.parseInt(lessonArrayBean.getQuantity())) {
                            float totalDiscountMoney = benefitLayout.recalculateTotal(adapter.getSelectedLesson(), Integer.parseInt(myCourses.getTicket_num()),Integer.parseInt(myCourses.getCourse().getIs_use_ticket()));
                            totalMoneyView.setText("￥" +priceFormat.format(totalDiscountMoney));
                        }else {//不满足课次券
                            float totalDiscountMoney = benefitLayout.recalculateTotal(adapter.getSelectedLesson(), 0,Integer.parseInt(myCourses.getCourse().getIs_use_ticket()));
                            totalMoneyView.setText("￥" +priceFormat.format(totalDiscountMoney));
                            ticketCheckBox.setText("课次券不足");
                            // This programmatic uncheck fires the listener again with isChecked
                            // false, which recomputes the same ticket-free total through the last
                            // branch.
                            ticketCheckBox.setChecked(false);
                            ticketCheckBox.setEnabled(false);
                        }
                    }else {//不抵扣课次券
                        float totalDiscountMoney = benefitLayout.recalculateTotal(adapter.getSelectedLesson(), 0,Integer.parseInt(myCourses.getCourse().getIs_use_ticket()));
                        totalMoneyView.setText("￥" +priceFormat.format(totalDiscountMoney));
                    }
                }
            }
        });
    }
    /**
     * First request of the load chain; on a non-empty list it builds or refreshes the adapter and
     * then calls loadStudent. Every failure path shows the retryable error view, whose retry
     * restarts here.
     */
    private void loadLessons()
    {
        // headers2 and params2 are shared by all three requests, so each request clears and
        // refills them before posting.
        headers2.clear();
        headers2.put("class_id", classId);
        headers2.put("order_id", orderId);
        headers2.put("student_id", studentId);
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        // The plain headers are not posted directly; only their encrypted form and a signature
        // built from the same map are sent.
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        postRequestWithListener(ApiUrls.getInstance().getFeeMoneySp22Url, params2,
                new JsonResponseHandler(this, LessonArrayBean.class)
                {
                    @Override
                    protected void onSuccess(Serializable arg0)
                    {
                        handleLesson((LessonArrayBean) arg0);
                    }

                    protected void handleLesson(LessonArrayBean arg0)
                    {
                    };

                    @Override
                    protected void onSuccess(ArrayList brr)
                    {
                        // An empty package list is treated as a load error, since the rest of the
                        // screen needs a selected package.
                        if (brr.size() == 0)
                        {
                            showLoadError();
                        }
                        else
                        {
                            // The first response creates the adapter; later reloads, such as on
                            // each onStart, replace its data so the selection is recomputed and
                            // the list is not rebuilt.
                            if (adapter == null)
                            {
                                adapter = new LessonAdapter(SubmitClassXuFeiOrderActivity.this, brr);
                                classPackageList.setAdapter(adapter);
                            }
                            else
                            {
                                adapter.updateLessons(brr);
                            }
                            // Runs only after the adapter exists, because handleStudent reads the
                            // selected package from it.
                            loadStudent();
                        }
                    }

                    @Override
                    protected void onMsg(String statusCode, String msg)
                    {
                        showLoadError();
                    }

                    @Override
                    protected void onFailure(String msg)
                    {
                        showLoadError();
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        showLoadError();
                    }
                });
    }

    /**
     * Second request of the chain; its result goes into the benefit layout together with the
     * selected package, giving the first total shown on screen.
     */
    private void loadStudent()
    {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        // Besides the shared token and version, this request sends class, student and a fixed
        // "from" value of "2".
        headers2.put("from", "2");
        headers2.put("class_id", classId);
        headers2.put("student_id", studentId);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign",SignUtil.buildSign(headers2));
        showProgress();
        postRequestWithListener(ApiUrls.getInstance().getStudentsUrl,params2,
                new JsonResponseHandler(this,Student.class)
                {
                    @Override
                    protected void onSuccess(Serializable arg0)
                    {
                        handleStudent((Student) arg0);
                    }
                    protected void handleStudent(Student student)
                    {
                        // Content replaces the loading or error view as soon as any student object
                        // arrives, before the total is computed.
                        showContent();
                        Logger.log("asdhask", "获取数据成功");
                        if (student != null)
                        {
                            benefitLayout.clear();
                            // The student's id and name are overwritten with the values from the
                            // passed course before the student is handed to the benefit layout.
                            student.setStudent_id(studentId);
                            student.setName(myCourses.getStudent() != null ? myCourses.getStudent().getName() : "");
                            float totalMoneys = 0;
                            int index = adapter.getSelectedPosition();
                            Logger.log("asdbasd", "选中的" + index);
                            int lightNum = 0;
                            // Tickets count only when the box is both enabled and checked;
                            // otherwise the total is computed with zero, e.g. a disabled box with
                            // "12" tickets still passes 0.
                            if (ticketCheckBox.isEnabled() && ticketCheckBox.isChecked()) {//判断课次券是否满足课包条件与checkBox是否被选中
                                lightNum = Integer.parseInt(myCourses.getTicket_num());
                            }
                            // Uses the adapter's current index, which initSelection set to the
                            // package flagged is_default "1", or to the first package.
                            LessonArrayBean lesson = adapter.getLessons().get(index);
                            totalMoneys = benefitLayout.addStudent(student, lesson, lightNum,Integer.parseInt(myCourses.getCourse().getIs_use_ticket()));
                            totalMoneyView.setText("￥"+ priceFormat.format(totalMoneys));
                        }
                        // This block resets the checkbox state after the total is computed, so the
                        // first total uses the state set earlier in setupViews and the adapter.
                        if (adapter != null && myCourses != null) {
                            // Example: tickets "12" on a 10-lesson package enable the box with
                            // "抵扣12课次"; tickets "8" give "课次券不足", and tickets "0" give "课次券不可用",
                            // both unchecked and disabled.
                            if (Integer.parseInt(myCourses.getTicket_num()) >= Integer.parseInt(adapter.getSelectedLesson().getQuantity())) {//课次券不少于所选课包的课次
                                ticketCheckBox.setEnabled(true);
                                ticketCheckBox.setText("抵扣" + myCourses.getTicket_num() + "课次");
                            }else {
                                if (Integer.parseInt(myCourses.getTicket_num()) > 0) {//不满足课次券
                                    ticketCheckBox.setText("课次券不足");
                                    ticketCheckBox.setChecked(false);
                                    ticketCheckBox.setEnabled(false);
                                }else {//课次券不可用
                                    ticketCheckBox.setText("课次券不可用");
                                    ticketCheckBox.setChecked(false);
                                    ticketCheckBox.setEnabled(false);
                                }
                            }
                        }else {
                            ticketCheckBox.setText("抵扣" + myCourses.getTicket_num() + "课次");
                            ticketCheckBox.setEnabled(true);
                        }
                        // Removes the progress indicator shown at the start of this request.
                        hideLoading();
                    }

                    @Override
                    @TargetApi(23)
                    protected void onSuccess(ArrayList array) {

                    }

                    @Override
                    protected void onFailure(String msg)
                    {
                        showLoadError();
                    }

                    @Override
                    protected void onMsg(String statusCode, String msg)
                    {
                        showLoadError();
                    }
                },new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        showLoadError();
                    }
                });
    }

    // 提交订单
    private void submitOrder()
    {
        // Starts at "0" and becomes "1" only when the course allows tickets, the box is checked
        // and the ticket count is not "0"; all three must hold.
        String useNum = "0";
        if (TextUtils.equals("1", myCourses.getCourse().getIs_use_ticket()) && ticketCheckBox.isChecked() && !TextUtils.equals("0",myCourses.getTicket_num())) {
            useNum = "1";
        }else {
            useNum = "0";
        }
        headers2.clear();
        headers2.put("class_id", classId);
        // The renewal always buys one unit; the package size is sent separately as lesson_num.
        headers2.put("buy_num", "1");
        // Sends the quantity string of the selected package unchanged, e.g. "10".
        headers2.put("lesson_num", adapter.getSelectedQuantity());
        headers2.put("student_id", studentId);
        headers2.put("use_ticket", useNum);//是否使用课次券
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        postRequestWithListener(ApiUrls.getInstance().addOrderSp22Url, params2,
                new JsonResponseHandler(this, OrderBean.class)
                {
                    @Override
                    protected void onSuccess(Serializable arg0)
                    {
                        handleOrder((OrderBean) arg0);
                    }
                    // The payment screen receives the new order id, or "0" when the response has
                    // none, plus a fixed course type and the selected package's buy number.
                    protected void handleOrder(OrderBean order)
                    {
                        ToastUtils.showMessage(order.toString());
                        Bundle extras = new Bundle();
                        // Stored on the activity, so a later lesson reload sends the new order id
                        // instead of the course's original one.
                        orderId = order.getOrder_id();
                        extras.putString("order_id",TextUtils.isEmpty(orderId) ? "0" : orderId);
                        extras.putBoolean("isfrommyorder", true);
                        extras.putString("course_type","1001");
                        extras.putInt("course_xufei_buynum", adapter.getBuyNumber());
                        IntentUtils.startActivitySlideRightWithBundle(SubmitClassXuFeiOrderActivity.this,PaymentClassActivity.class,extras);
                    }
                    @Override
                    protected void onSuccess(ArrayList array) {}

                    @Override
                    protected void onMsg(String statusCode, String msg)
                    {
                        // A server message keeps the screen usable with a "重新加载" button; its retry
                        // reloads the package list and does not resend the order.
                        showRetryError(statusCode, null, "重新加载");
                    }

                    @Override
                    protected void onFailure(String msg)
                    {
                        showLoadError();
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        showLoadError();
                    }
                });
    }

    //适配器
    private class LessonAdapter extends BaseAdapter
    {
        /**
         * Holds the packages; selectedFlags runs parallel to it with one flag per package, and
         * selectedIndex points at the flagged one.
         */
        private Vector<LessonArrayBean>lessons;
        private Vector<Boolean> selectedFlags;
        private Context                              context;
        private int                                           selectedIndex;
        /**
         * Reads myCourses and ticketCheckBox from the activity through initSelection, so both must
         * be set before the adapter is constructed.
         */
        public LessonAdapter(Context context, List<LessonArrayBean> arrays)
        {
            this.lessons = new Vector<LessonArrayBean>();
            this.selectedFlags = new Vector<Boolean>();
            this.selectedIndex = 0;
            this.context = context;
            this.lessons.addAll(arrays);
            initSelection();
        }
        public Vector<LessonArrayBean> getLessons()
        {
            return lessons;
        }
        // 获取购买数量
        public int getBuyNumber()
        {
            LessonArrayBean lesson = lessons.get(selectedIndex);
            return TextUtils.equals(lesson.getQuantity(), "0") ? 1 : Integer.parseInt(lesson.getQuantity());
        }
        // 获取授课时数
        public String getSelectedQuantity()
        {
            LessonArrayBean lesson = lessons.get(selectedIndex);
            String result = lesson.getQuantity();
            return result;
        }

        public int getSelectedPosition() {
            return selectedIndex;
        }

        /**
         * Uses elementAt, so the index must be inside the list; it is kept valid by initSelection
         * and setSelected.
         */
        private LessonArrayBean getSelectedLesson() {
            LessonArrayBean lesson = lessons.elementAt(selectedIndex);
            return lesson;
        }

        /**
         * Builds one flag per package, marking each with is_default "1"; when several are default,
         * selectedIndex ends at the last one. With none flagged, the current index is kept if it
         * is still in range, otherwise the last package is used. After a reload the index starts
         * at the earlier selection.
         */
        private void initSelection()
        {
            for (int i = 0; i < lessons.size(); i++)
            {
                if (TextUtils.equals(lessons.get(i).getIs_default(), "1"))
                {
                    selectedFlags.add(true);
                    selectedIndex = i;
                }
                else
                {
                    selectedFlags.add(false);
                }
            }
            if (!selectedFlags.contains(true))
            {
                // 如果是刚刚创建的，则自动选中第一个。
                if (selectedIndex == -1)
                {
                    selectedFlags.setElementAt(true, 0);
                    selectedIndex = 0;
                }
                // 如果在当前数据集中存在
                else if (selectedIndex < selectedFlags.size())
                {
                    selectedFlags.setElementAt(true, selectedIndex);
                }
                else if (selectedIndex >= selectedFlags.size())
                {
                    selectedIndex = selectedFlags.size() - 1;
                    selectedFlags.setElementAt(true, selectedIndex);
                }
                else
                {
                    selectedFlags.setElementAt(true, 0);
                    selectedIndex = 0;
                }
            }
            else
            {
                // indexOf finds the first flagged package, which differs from selectedIndex only
                // when more than one package is marked default.
                int tmp = selectedFlags.indexOf(true);
                if (selectedIndex != tmp)
                {
                    // 如果是刚刚创建的，则自动选中第一个。
                    if (selectedIndex == -1)
                    {
                        selectedFlags.setElementAt(true, 0);
                        selectedIndex = 0;
                    }
                    // 如果在当前数据集中存在
                    else if (selectedIndex < selectedFlags.size())
                    {
                        // Leaves exactly one flag set: the first default is cleared and the
                        // package at selectedIndex is marked.
                        selectedFlags.setElementAt(false, tmp);
                        selectedFlags.setElementAt(true, selectedIndex);
                    }
                    else if (selectedIndex >= selectedFlags.size())
                    {
                        selectedIndex = selectedFlags.size() - 1;
                        selectedFlags.setElementAt(false, tmp);
                        setSelected(selectedIndex);
                    }
                    else
                    {
                        selectedIndex = 0;
                        setSelected(selectedIndex);
                    }
                }
            }
            // Sets the label to the smaller of tickets and quantity. Example: tickets "12" on
            // quantity "10" give "抵扣10课次"; tickets "8" or "10" on quantity "10" give "抵扣8课次" and
            // "抵扣10课次".
            if (getSelectedLesson() != null) {
                if (Integer.parseInt(myCourses.getTicket_num()) > Integer.parseInt(getSelectedLesson().getQuantity())) {//课次券数量大于当前数量
                    ticketCheckBox.setText("抵扣" + getSelectedLesson().getQuantity() + "课次");
                } else {
                    ticketCheckBox.setText("抵扣" + myCourses.getTicket_num() + "课次");
                }
            }
        }
        /**
         * Clears both vectors before refilling so the flags stay parallel to the new packages,
         * then lets initSelection choose the selection again.
         */
        public void updateLessons(List<LessonArrayBean> arrays)
        {
            lessons.clear();
            selectedFlags.clear();
            lessons.addAll(arrays);
            initSelection();
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return lessons.size();
        }

        @Override
        public Object getItem(int position)
        {
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_startclasspricelist_filter, parent, false);
                holder.priceUnitView = (TextView) convertView.findViewById(R.id.iscplf_tv_priceunit);// 主金额
                holder.oldAmountView = (TextView) convertView.findViewById(R.id.iscplf_tv_oldamount);// 原价
                holder.quantityView = (TextView) convertView.findViewById(R.id.iscplf_tv_quanity);//学时
                holder.infoView = (TextView) convertView.findViewById(R.id.iscplf_tv_info);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iscplf_iv_select);// 选中状态
                holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.iscplf_layout_main);// 列表项主体
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // The "￥" sits at index 2, after the two-character prefix, so the spans over 2 to 3
            // shrink it to 9dp and raise it as a superscript.
            SpannableStringBuilder ssb = new SpannableStringBuilder("原价￥");
            String oldMoney = lessons.elementAt(position).getOld_money();
            try
            {
                // A non-numeric old price is shown as received rather than failing the row.
                ssb.append(priceFormat.format(Float.parseFloat(oldMoney)));
            }
            catch (NumberFormatException e)
            {
                ssb.append(oldMoney);
            }
            // 设置字体大小，true 表示单位为 dp
            ssb.setSpan(new AbsoluteSizeSpan(9, true), 2, 2 + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置上标
            ssb.setSpan(new SuperscriptSpan(), 2, 2 + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 中划线
            holder.oldAmountView.getPaint().setFlags(holder.oldAmountView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.oldAmountView.setText(ssb);
            //总价格
            holder.priceUnitView.setText("￥"+priceFormat.format(Float.parseFloat(lessons.elementAt(position).getMoney())));
            if ("2".equals(myCourses.getCourse().getCourse_type())) {//一对一，没有课次券
                // Quantity counts lessons and two lessons make one hour, with integer division.
                // Example: quantity "10" and price "50" show "5小时(￥100.00/小时)"; quantity "5" shows
                // 2 hours.
                int timeHours = Integer.parseInt(lessons.elementAt(position).getQuantity()) / 2;//一个时长等于两个课次
                holder.quantityView.setText(timeHours+"小时"+"("+ "￥" + priceFormat.format(Float.parseFloat(lessons.elementAt(position).getPrice())*2)+"/小时)");
            }else {
                // Other course types show lessons with the unit price, e.g. quantity "10" and
                // price "50" give "10课时(￥50.00/课时)".
                holder.quantityView.setText(Integer.parseInt(lessons.elementAt(position).getQuantity()) + "课时"+"("+"￥"+priceFormat.format(Float.parseFloat(lessons.elementAt(position).getPrice()))+"/课时)");
            }
            if (TextUtils.isEmpty(lessons.elementAt(position).getInfo()))
            {
                holder.infoView.setVisibility(View.GONE);
            }
            else
            {
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText("(" + lessons.elementAt(position).getInfo() + ")");
            }
            try
            {
                float oldPrice = Float.parseFloat(lessons.elementAt(position).getOld_money()); // 会不会出现NumberFormatException
                float newPrice = Float.parseFloat(lessons.elementAt(position).getMoney()); // 会不会出现NumberFormatException
                // The struck-through old price appears only when it is above the current price;
                // equal prices hide it.
                if (oldPrice > newPrice)
                {
                    holder.oldAmountView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.oldAmountView.setVisibility(View.GONE);
                }
            }
            catch (NumberFormatException e)
            {
                // If either price cannot be parsed, the old amount is shown as is.
                holder.oldAmountView.setVisibility(View.VISIBLE);
            }
            if (selectedFlags.elementAt(position))
            {
                holder.selectIcon.setImageResource(R.drawable.ic_rb_checked_orange);
            }
            else
            {
                holder.selectIcon.setImageResource(R.drawable.ic_rb_unchecked_blue);
            }
            return convertView;
        }
        public boolean isSelected(int position)
        {
            return selectedFlags.elementAt(position);
        }
        /**
         * Clears the old selection and then flips the new position's flag. When the position is
         * already the selected one, the clear and the flip cancel out and it stays selected. Every
         * change redraws the list.
         */
        public void setSelected(int position)
        {
            if (selectedIndex != -1)
            {
                selectedFlags.setElementAt(false, selectedIndex);
            }
            if (position != -1)
            {
                selectedFlags.setElementAt(Boolean.valueOf(!selectedFlags.elementAt(position).booleanValue()), position);
            }
            selectedIndex = position;
            notifyDataSetChanged();
        }

        private class ViewHolder
        {
            public TextView	quantityView;
            TextView	priceUnitView, oldAmountView, infoView;
            ImageView	selectIcon;
            LinearLayout	mainLayout;
        }
    }

    private void showLoadError()
    {
        // Retry reloads from the package list, which in turn reloads the student and the total.
        showError(new ViewClickListener()
        {
            @Override
            public void onRetryClick(View v)
            {
                if (YZApplication.getInstance().isNetworkAvailable(SubmitClassXuFeiOrderActivity.this)) {
                    loadLessons();//获取刚进入页面的时间包价目单
                }else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    private void showRetryError(String statusCode, String failMsg, String buttonText)
    {
        // Shows the server status with a custom button; its retry also restarts the chain at
        // loadLessons.
        showErrorWithButtons(statusCode, failMsg, buttonText, new ViewClickListener()
        {
            @Override
            public void onRetryClick(View v)
            {
                if (YZApplication.getInstance().isNetworkAvailable(SubmitClassXuFeiOrderActivity.this)) {
                    loadLessons();//获取刚进入页面的时间包价目单
                }else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels work for each of the three endpoints this screen posts to, so no response
        // arrives for views that are already destroyed.
        RequestManager.cancel(ApiUrls.getInstance().getFeeMoneySp22Url);
        RequestManager.cancel(ApiUrls.getInstance().addOrderSp22Url);
        RequestManager.cancel(ApiUrls.getInstance().getStudentsUrl);
    }
}
