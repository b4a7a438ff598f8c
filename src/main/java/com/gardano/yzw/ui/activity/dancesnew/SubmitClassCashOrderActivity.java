/*
 * Runs the order-confirmation screen for one class: it loads the user's students, then the class
 * detail, then either start dates or three hour packages built from that detail, lets the user
 * pick a date, a package, a student and ticket use, and posts the order before opening
 * PaymentClassActivity. Loading is chained: onStart calls loadStudents, whose list callback calls
 * loadClassDetail, and that result chooses between the existing-order dialog, loadStartPrices and
 * buildLessonOptions. The inner adapters write activity fields while drawing their selected items.
 * discountLayout recomputes the shown total after each choice. Every request signs the shared
 * headers2 and params2 maps.
 */
package com.gardano.yzw.ui.activity.dancesnew;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.ClassDetailForSubmitOrderBean;
import com.gardano.yzw.model.LessonArrayBean;
import com.gardano.yzw.model.Lessons;
import com.gardano.yzw.model.OrderBean;
import com.gardano.yzw.model.StartClassPriceBean;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;
import com.telratix.lib.widget.InnerListView;
import com.telratix.lib.widget.autoimagelabel.ImageAutoLabelUI;
import com.telratix.lib.widget.autoimagelabel.LabelView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The activity is its own click listener; onClick dispatches on view id for the submit,
 * ticket-info and add-student controls registered in setupViews.
 */
public class SubmitClassCashOrderActivity extends BaseTitleActivity implements View.OnClickListener{

    private ImageAutoLabelUI studentLabels;
    private TextView totalText;
    /**
     * Set when the add-student dialog is opened, and cleared at each onStart and after every
     * student-list response.
     */
    private boolean needStudentRefresh = false;
    /**
     * Stops a second cancel request while one is in flight: it is cleared just before cancelOrder,
     * and every cancelOrder callback restores it.
     */
    private boolean canCancel = true;
    private TextView originalPriceText;
    /**
     * True until the first load response arrives. After that, onStart takes its other branch,
     * which differs only in leaving userPicked as it is.
     */
    private boolean firstLoad = true;
    /**
     * "0" means no pending order. loadClassDetail sends this value, and handleClassDetail replaces
     * it with the server's order id, opening the existing-order dialog when that id is not "0".
     */
    private String orderId = "0";
    private String classId = "0";
    private LinearLayout topLayout;
    private TextView classNameText;
    private TextView teacherText;
    private TextView whenText;
    private TextView startText;
    private TextView numText;
    private ProgressBar progressBar;
    private TextView priceText;
    private ImageView promoIcon;
    private ScrollView scrollView;
    private InnerListView lessonList;
    private StartTimeAdapter timeAdapter;
    private InnerGridView timeGrid;
    private LessonAdapter lessonAdapter;
    /**
     * The chosen start slot. It is set by a time-grid tap or when StartTimeAdapter draws its
     * selected cell, and submitOrder sends it.
     */
    private String lessonNo;
    private String lessonDate;
    /**
     * Price of the selected package, written in LessonAdapter.getView whenever the selected row is
     * drawn.
     */
    private float selectedMoney;
    private TextView dateTitleText;
    private BenefitLinnerlayout discountLayout;
    private View dividerView;
    /**
     * The pattern ##0.00 keeps two decimals and at least one integer digit: 5 becomes 5.00, 0.5
     * becomes 0.50 and 1234.5 becomes 1234.50.
     */
    private DecimalFormat priceFormat;
    /**
     * Raw list from the last student response; the label click handler looks the tapped student up
     * in it before passing it to discountLayout.
     */
    private List<Student> students;
    private TextView ticketUsedText;
    private CheckBox ticketCheckBox;
    private RelativeLayout ticketContent;
    private LinearLayout ticketTitle;
    /**
     * Set by bindClassDetail. The lesson click, the ticket box, label taps,
     * LessonAdapter.refreshSelection and submitOrder all read ticket_num, is_use_ticket,
     * course_type or class_id from it, so a detail must be bound before any of them runs.
     */
    private ClassDetailForSubmitOrderBean classDetail;

    /**
     * Holds label tags, which are the student ids. joinStudentIds turns them into the student_ids
     * parameter, and submit is refused while the list is empty.
     */
    private List<Object> selectedStudentIds = new ArrayList<>(); //选中的学员
    /**
     * Filled from the comma-separated student_ids of the class detail; labels whose tag appears
     * here cannot be selected.
     */
    private List<String> purchasedStudentIds = new ArrayList<>(); //已经买了该课程的学员
    /**
     * Package quantity as text, written by LessonAdapter.getView for the selected row; submitOrder
     * sends "0" when it is empty.
     */
    private String quantity = "0"; //课程类型数量

    /**
     * Reads classid and orderid from the launch extras, with "0" as the default for each.
     * getExtras() is dereferenced directly, so the launching intent must carry an extras bundle.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submitclasscashorder);
        setTitleBarBackground(R.color.title_blue_darklight);
        setTitleRes(R.string.str_confirm_order);
        Bundle bundle = getIntent().getExtras();
        classId = bundle.getString("classid", "0");
        orderId = bundle.getString("orderid","0");
        priceFormat = new DecimalFormat("##0.00");
    }

    /**
     * Runs on every return to the screen. Each visit resets the discount rows, the total and all
     * selection state, then reloads starting from the student list; without network it shows the
     * retry view instead.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The total is cleared before the reload so an amount from an earlier visit is not shown
        // while the new data arrives.
        discountLayout.clear();
        discountLayout.setVisibility(View.GONE);
        totalText.setText("￥0.0");

        // Both branches reset the same lists, counters and flags. Only the first-load branch also
        // clears userPicked, so on later starts a package the user picked can keep its position
        // when the lessons reload.
        if (!firstLoad) {
            selectedStudentIds.clear();
            purchasedStudentIds.clear();
            selectedCount = 0;
            if (studentLabels != null)
                studentLabels.removeAllLabels();
            canCancel = true;
            needStudentRefresh = false;
            if (YZApplication.getInstance().isNetworkAvailable(SubmitClassCashOrderActivity.this))
                loadStudents();
            else
                retryLoad();
        } else {
            userPicked = false;
            selectedStudentIds.clear();
            purchasedStudentIds.clear();
            selectedCount = 0;
            if (studentLabels != null)
                studentLabels.removeAllLabels();
            canCancel = true;
            needStudentRefresh = false;
            if (YZApplication.getInstance().isNetworkAvailable(SubmitClassCashOrderActivity.this))
                loadStudents();
            else
                retryLoad();
        }

        setLabelClickListener();
    }

    /**
     * Looks up every view and installs the lesson, ticket and time-grid listeners. onStart
     * dereferences discountLayout, totalText and dividerView, so this must have run before the
     * first onStart.
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        studentLabels = (ImageAutoLabelUI) findViewById(R.id.ascco_alu_students);
        studentLabels.setFocusable(true);
        totalText = (TextView) findViewById(R.id.ascco_tv_totalmoney);
        topLayout = (LinearLayout) findViewById(R.id.ascco_layout_top);
        classNameText = (TextView) findViewById(R.id.asco_i_tv_class_name);
        teacherText = (TextView) findViewById(R.id.asco_i_tv_teacher);
        whenText = (TextView) findViewById(R.id.asco_i_tv_when);
        startText = (TextView) findViewById(R.id.asco_i_tv_start);
        numText = (TextView) findViewById(R.id.asco_i_tv_num);
        progressBar = (ProgressBar) findViewById(R.id.asco_i_progressbar);
        priceText = (TextView) findViewById(R.id.asco_i_tv_price);
        promoIcon = (ImageView) findViewById(R.id.asco_i_iv_tejia);
        scrollView = (ScrollView) findViewById(R.id.ascco_scroll_view);
        originalPriceText = (TextView) findViewById(R.id.asco_i_tv_yuanjia);
        // ORs the strike-through bit into the existing paint flags, so flags already set on the
        // paint are kept.
        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceText.setVisibility(View.VISIBLE);
        findViewById(R.id.ascco_tv_submitorder).setOnClickListener(this);
        findViewById(R.id.ascco_tv_addstudent).setOnClickListener(this);
        lessonList = (InnerListView) findViewById(R.id.ascco_lv_classpackage);
        timeGrid = (InnerGridView) findViewById(R.id.ascco_gv_lessonstarttime);
        dateTitleText = (TextView) findViewById(R.id.ascco_date_title);
        discountLayout = (BenefitLinnerlayout) findViewById(R.id.ascco_discount_layout);
        dividerView = findViewById(R.id.ascco_divider_bottpm);

        /**
         * ==== 课次券
         */
        findViewById(R.id.ascco_iv_keciquan_info).setOnClickListener(this);
        ticketUsedText = (TextView) findViewById(R.id.ascco_tv_keciquan_usenum);
        ticketCheckBox = (CheckBox) findViewById(R.id.ascco_rb_keciquan_use);
        ticketContent = (RelativeLayout) findViewById(R.id.ascco_layout_keciquan_content);
        ticketTitle = (LinearLayout) findViewById(R.id.ascco_layout_keciquan_title);

        // Tapping a package sets userPicked, so later lesson reloads keep this position instead of
        // jumping back to the server default. Re-tapping the already selected row does nothing.
        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userPicked = true;
                if (!lessonAdapter.isSelected(position)) {
                    lessonAdapter.selectItem(position);

                    // Ticket deduction is only offered for course_type "0"; other course types
                    // recalculate with a ticket balance of 0.
                    if (TextUtils.equals("0", classDetail.getCourse_type())) {
                        // Tickets cover the package only when the remaining count is at least the
                        // package quantity. For example, ticket_num 10 and quantity 8 enables the
                        // box and labels it with 8, while ticket_num 5 falls to the shortage
                        // branch.
                        if (Integer.parseInt(classDetail.getTicket_num()) >= Integer.parseInt(lessonAdapter.getSelectedLesson().getQuantity())) {
                            ticketCheckBox.setEnabled(true);
                            // When the box shows the shortage text, that path has unchecked it, so
                            // it is checked again here. setChecked fires the checked-change
                            // listener, which also recalculates the total.
                            if (TextUtils.equals("课次券不足", ticketCheckBox.getText().toString().trim()))
                                ticketCheckBox.setChecked(true);
                            if (lessonAdapter.getSelectedLesson()!=null)
                                ticketCheckBox.setText("抵扣" + lessonAdapter.getSelectedLesson().getQuantity() + "课次");
                            // recalculateTotal gets the full ticket balance when the box is
                            // checked and 0 otherwise; the returned total is shown through
                            // priceFormat.
                            if (ticketCheckBox.isChecked()) {
                                float recal = discountLayout.recalculateTotal(lessonAdapter.getSelectedLesson(), Integer.parseInt(classDetail.getTicket_num()),Integer.parseInt(classDetail.getIs_use_ticket()));
                                totalText.setText("￥" + priceFormat.format(recal));
                            } else {
                                float recal = discountLayout.recalculateTotal(lessonAdapter.getSelectedLesson(), 0,Integer.parseInt(classDetail.getIs_use_ticket()));
                                totalText.setText("￥"+priceFormat.format(recal));
                            }
                        } else {
                            ticketCheckBox.setEnabled(false);
                            ticketCheckBox.setChecked(false);
                            ticketCheckBox.setText("课次券不足");
                            // A positive but too small balance keeps the shortage text, and a zero
                            // balance switches to the unavailable text.
                            if (lessonAdapter.getSelectedLesson()!=null)
                            if (Integer.parseInt(classDetail.getTicket_num()) > 0)
                                ticketCheckBox.setText("课次券不足");
                            else
                                ticketCheckBox.setText("课次券不可用!");

                            float recal = discountLayout.recalculateTotal(lessonAdapter.getSelectedLesson(), 0, Integer.parseInt(classDetail.getIs_use_ticket()));
                            totalText.setText("￥" + priceFormat.format(recal));
                        }
                    } else {
                        float recal = discountLayout.recalculateTotal(lessonAdapter.getSelectedLesson(), 0,Integer.parseInt(classDetail.getIs_use_ticket()));
                        totalText.setText("￥" + priceFormat.format(recal));
                    }
                }
            }
        });

        // Recomputes the total whenever the ticket box toggles. The lessonAdapter null check
        // matters because bindClassDetail changes the check state before any package list exists.
        ticketCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (lessonAdapter != null) {
                    if (isChecked) {
                        LessonArrayBean arrayBean = lessonAdapter.getSelectedLesson();
                        // Checking with too few tickets reverts the change: the box is relabelled,
                        // unchecked and disabled. The nested setChecked(false) re-enters this
                        // listener through the else branch, which recalculates with 0 again.
                        if (Integer.parseInt(classDetail.getTicket_num()) >= Integer.parseInt(arrayBean.getQuantity())) {
                            float recal = discountLayout.recalculateTotal(lessonAdapter.getSelectedLesson(), Integer.parseInt(classDetail.getTicket_num()),Integer.parseInt(classDetail.getIs_use_ticket()));
                            totalText.setText("￥" + priceFormat.format(recal));
                        } else {
                            float recal = discountLayout.recalculateTotal(lessonAdapter.getSelectedLesson(), 0,Integer.parseInt(classDetail.getIs_use_ticket()));
                            totalText.setText("￥" + priceFormat.format(recal));
                            ticketCheckBox.setText("课次券不足");
                            ticketCheckBox.setChecked(false);
                            ticketCheckBox.setEnabled(false);
                        }
                    } else {
                        float recal = discountLayout.recalculateTotal(lessonAdapter.getSelectedLesson(), 0,Integer.parseInt(classDetail.getIs_use_ticket()));
                        totalText.setText("￥" + priceFormat.format(recal));
                    }
                }
            }
        });

        // Selecting a start date swaps the package list to that date's lesson_arr and records its
        // lesson_no and lesson_date for submitOrder. Tapping the already selected date still
        // reloads its packages, which runs LessonAdapter.refreshSelection again.
        timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StartClassPriceBean bean = (StartClassPriceBean) parent.getItemAtPosition(position);

                if (!timeAdapter.isSelected(position))
                    timeAdapter.selectItem(position);

                lessonAdapter.setLessons(bean.getLesson_arr());

                lessonNo = String.valueOf(bean.getLesson_no());
                lessonDate = bean.getLesson_date();

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ascco_tv_submitorder:
                if (!YZApplication.getInstance().isNetworkAvailable(SubmitClassCashOrderActivity.this))
                    ToastUtils.showToast(R.string.net_error_no_net);
                else {
                    // Submit needs network and at least one selected student; otherwise it only
                    // shows a toast.
                    if (selectedStudentIds.size() == 0) ToastUtils.showToast("请先选择学员");
                    else submitOrder();
                }
                break;
            case R.id.ascco_iv_keciquan_info:
                ToastUtils.showToast("@课次券info");
                break;
            case R.id.ascco_tv_addstudent:
                // The label container's child count is the limit check, so five labels block
                // adding another student.
                if (studentLabels.getChildCount() >= 5)
                    ToastUtils.showToast(R.string.str_most_students);
                else {
                    // userPicked is set so the package choice survives the reload that happens
                    // when this screen starts again.
                    needStudentRefresh =true;
                    userPicked = true;
                    DialogUtils.showAttentionDialog((Context) this, YZApplication.getInstance().getProtocolVersionConfig().tjxy_protocol);
                }
                break;
        }
    }


    /**
     * Posts the scroll 100 ms later on a Handler tied to the calling thread's looper, so it runs
     * after views just added to the page have had a layout pass. Passing true scrolls to the top,
     * false to the bottom.
     */
    public void scrollToEdge(final boolean up) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(up ? ScrollView.FOCUS_UP : ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }


    /**
     * 获取学员列表
     */
    private void loadStudents() {
        // headers2 and params2 are shared by every request in this screen, so each call clears and
        // refills them. The plain fields go into headers2, then params2 carries the encrypted
        // headers as param and their signature as sign.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("from", "1");
        headers2.put("class_id", classId);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        showProgress();
        postRequestWithListener(ApiUrls.getInstance().getStudentsUrl, params2, new JsonResponseHandler(this, Student.class) {
            @Override
            protected void onSuccess(Serializable data) {
                handleStudent((Student) data);
            }

            // The single-object response only resets the load flags; the loading chain continues
            // only from the list callback.
            protected void handleStudent(Student result) {
                hideLoading();
                firstLoad = false;
                needStudentRefresh = false;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            protected void onSuccess(ArrayList list) {
                hideLoading();
                firstLoad = false;
                needStudentRefresh = false;
                studentLabels.removeAllLabels();
                students=list;
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Student item = (Student) list.get(i);
                        studentLabels.addLabel(item.getName(), item.getLogo(), item.getStudent_id());
                        // Every label added so far is recoloured on each pass, so after the last
                        // pass all labels have a white background and a grey image background. The
                        // API-level split is needed because the two-argument getColor exists only
                        // from Android M.
                        for (int j = 0; j < studentLabels.getChildCount(); j++) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                studentLabels.getLabel(j).setItemBackgroundColor(getResources().getColor(R.color.white, null));
                                studentLabels.getLabel(j).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5, null));
                            } else {
                                studentLabels.getLabel(j).setItemBackgroundColor(getResources().getColor(R.color.white));
                                studentLabels.getLabel(j).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
                            }
                        }
                    }
                    // A lone student is pre-selected and the discount area is shown; the contains
                    // check avoids adding the same id twice.
                    if (list.size() == 1
                            && !selectedStudentIds.contains(((Student) list.get(0)).getStudent_id())) {
                        selectedStudentIds.add(((Student) list.get(0)).getStudent_id());
                        dividerView.setVisibility(View.VISIBLE);
                        discountLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToast(R.string.str_no_students_for_buycourse);
                }

                studentLabels.requestLayout();
                loadClassDetail();
            }

            // Failures and server messages reset the flags and show the retry view, whose retry
            // restarts the whole chain from loadStudents.
            @Override
            protected void onFailure(String failure) {
                ToastUtils.showToast("获取失败");
                hideLoading();
                firstLoad = false;
                needStudentRefresh = false;
                retryLoad();
            }

            @Override
            protected void onMsg(String msg, String code) {
                hideLoading();
                ToastUtils.showToast(msg);
                firstLoad = false;
                needStudentRefresh = false;
                retryLoad();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.showToast(R.string.net_no);
                hideLoading();
                firstLoad = false;
                needStudentRefresh = false;
                retryLoad();
            }

        });
    }

    /**
     * Used for course_type "2" instead of loadStartPrices. It turns the class detail's three
     * quantity and price pairs into three packages with none marked default, so the new
     * LessonAdapter selects position 0. Totals are quantity times unit price: lesson_num 8, price
     * 30 and old_price 40 give money 240 and old_money 320.
     */
    public void buildLessonOptions(ClassDetailForSubmitOrderBean bean) {

        List<LessonArrayBean> lessonArrays = new ArrayList<>();
        LessonArrayBean lessonArrayBean = new LessonArrayBean();
        lessonArrayBean.setQuantity(bean.getLesson_num());
        lessonArrayBean.setIs_default("0");
        lessonArrayBean.setPrice(bean.getPrice());
        lessonArrayBean.setOld_money(multiplyPrice(bean.getOld_price(), bean.getLesson_num()));
        lessonArrayBean.setMoney(multiplyPrice(bean.getPrice(), bean.getLesson_num()));
        // Course type "2" makes LessonAdapter show the quantity as hours, counting two units per
        // hour.
        lessonArrayBean.setCourse_type("2");
        lessonArrays.add(lessonArrayBean);

        LessonArrayBean lessonArrayBean1 = new LessonArrayBean();
        lessonArrayBean1.setQuantity(bean.getLesson_num2());
        lessonArrayBean1.setIs_default("0");
        lessonArrayBean1.setPrice(bean.getPrice2());
        lessonArrayBean1.setOld_money(multiplyPrice(bean.getOld_price(), bean.getLesson_num2()));
        lessonArrayBean1.setMoney(multiplyPrice(bean.getPrice2(), bean.getLesson_num2()));
        lessonArrayBean1.setCourse_type("2");
        lessonArrays.add(lessonArrayBean1);

        LessonArrayBean lessonArrayBean2 = new LessonArrayBean();
        lessonArrayBean2.setQuantity(bean.getLesson_num3());
        lessonArrayBean2.setIs_default("0");
        lessonArrayBean2.setPrice(bean.getPrice3());
        lessonArrayBean2.setOld_money(multiplyPrice(bean.getOld_price(), bean.getLesson_num3()));
        lessonArrayBean2.setMoney(multiplyPrice(bean.getPrice3(), bean.getLesson_num3()));
        lessonArrayBean2.setCourse_type("2");
        lessonArrays.add(lessonArrayBean2);

        // A new adapter is created on every call, so its selection starts at the first package.
        lessonAdapter = new LessonAdapter(SubmitClassCashOrderActivity.this, lessonArrays);
        lessonList.setAdapter(lessonAdapter);
        showContent();
    }

    /**
     * Multiplies two integer strings and returns the product as text, so ("30", "8") gives "240".
     * An empty or null argument yields "0". Both arguments must be whole numbers, because
     * Integer.valueOf throws NumberFormatException on text like "30.5".
     */
    public String multiplyPrice(String price,String num){
        String result = "0";
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(num)) {
            int a = Integer.valueOf(price);
            int b = Integer.valueOf(num);
            result = a*b+"";
        }
        return result;
    }

    /**
     * 获取开班日期/价格组合
     */
    private void loadStartPrices() {
        // Uses the same signed-parameter scheme as loadStudents, with only class_id, token and
        // vcode.
        headers2.clear();
        headers2.put("class_id", classId);
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        postRequestWithListener(ApiUrls.getInstance().getStartClassPriceUrl, params2,
                new JsonResponseHandler(this, StartClassPriceBean.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handleStartPrice((StartClassPriceBean) data);
                    }

                    protected void handleStartPrice(StartClassPriceBean result) {

                    }

                    // The list of start dates either creates the grid adapter or replaces its
                    // contents. Either way the first date becomes selected, and drawing that cell
                    // builds or refreshes the package list.
                    @Override
                    protected void onSuccess(ArrayList list) {
                        hideLoading();
                        showContent();
                        firstLoad = false;
                        if (timeAdapter == null) {
                            timeAdapter = new StartTimeAdapter(SubmitClassCashOrderActivity.this, list);
                            timeGrid.setAdapter(timeAdapter);
                        } else {
                            timeAdapter.setTimes(list);
                        }
                    }

                    @Override
                    protected void onFailure(String failure) {
                        ToastUtils.showToast(R.string.net_no);
                        hideLoading();
                        firstLoad = false;
                        retryLoad();
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                        ToastUtils.showToast(msg);
                        hideLoading();
                        firstLoad = false;
                        retryLoad();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.showToast(R.string.net_no);
                        hideLoading();
                        firstLoad = false;
                        retryLoad();
                    }

                });
    }

    /**
     * Shows the empty state with the given message. The retry callback here has an empty body, so
     * tapping retry takes no action.
     */
    private void showError(String msg) {
        showEmpty(msg, new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
            }
        });
    }
    /**
     * 获取课程信息
     */
    private void loadClassDetail() {
        // Sends the current orderId along with class_id, so the server can report an existing
        // order for this class.
        headers2.clear();
        headers2.put("class_id", classId);
        headers2.put("order_id", orderId);
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        postRequestWithListener(ApiUrls.getInstance().getClassByIdSp12Url, params2,
                new JsonResponseHandler(this, ClassDetailForSubmitOrderBean.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handleClassDetail((ClassDetailForSubmitOrderBean) data);
                    }

                    // The result decides the next step. A non-"0" order id shows only the
                    // existing-order dialog. Otherwise the labels are updated; course_type "2"
                    // builds the three hour packages locally and hides the date grid, the date
                    // title and the start text, while any other type fetches start dates.
                    protected void handleClassDetail(ClassDetailForSubmitOrderBean data) {
                        hideLoading();
                        firstLoad = false;

                        if (data != null) {
                            orderId = data.getOrder_id();
                            bindClassDetail(data);
                            if (!TextUtils.equals("0", data.getOrder_id())) {
                                showExistingOrderDialog(orderId);
                            } else {
                                updateStudentLabels(data);
                                if (!("2").equals(data.getCourse_type()))
                                    loadStartPrices();
                                else {
                                    buildLessonOptions(data);
                                    timeGrid.setVisibility(View.GONE);
                                    dateTitleText.setVisibility(View.GONE);
                                    startText.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A null body is handled like a failure and offers a reload.
                            retryLoad();
                        }
                    }

                    @Override
                    protected void onSuccess(ArrayList list) {
                    }

                    @Override
                    protected void onFailure(String failure) {
                        ToastUtils.showToast(R.string.net_no);
                        hideLoading();
                        firstLoad = false;
                        retryLoad();
                    }

                    // A server message ends in showError rather than retryLoad, so its retry does
                    // not reload.
                    @Override
                    protected void onMsg(String msg, String code) {
                        ToastUtils.showToast(msg);
                        hideLoading();
                        firstLoad = false;
                        showError(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.showToast(R.string.net_no);
                        hideLoading();
                        firstLoad = false;
                        retryLoad();
                    }

                });

    }

    /**
     * Stores the detail, records already-purchased students, configures the ticket area and fills
     * the class header. It runs before any LessonAdapter is built from this detail, which
     * refreshSelection needs. old_amount, amount, pupils_max and pupils_num are parsed directly,
     * so non-numeric values throw NumberFormatException.
     */
    private void bindClassDetail(final ClassDetailForSubmitOrderBean data) {
        classDetail=data;
        // student_ids is comma separated, so "3,7" adds "3" and "7". The list is only appended to;
        // onStart and the cancel path clear it before the detail is loaded again.
        purchasedStudentIds.addAll(Arrays.asList(data.getStudent_ids().split(",")));

        // The ticket section is shown only when is_use_ticket is "1".
        if (TextUtils.equals(classDetail.getIs_use_ticket(), "1")) {
            ticketContent.setVisibility(View.VISIBLE);
            ticketTitle.setVisibility(View.VISIBLE);
        } else {
            ticketContent.setVisibility(View.GONE);
            ticketTitle.setVisibility(View.GONE);
        }

        // A zero balance disables and unchecks the box. Otherwise the box starts checked and
        // labelled with the whole balance; LessonAdapter.refreshSelection later narrows that label
        // to the selected package quantity or disables the box.
        if (TextUtils.equals("0", classDetail.getTicket_num())) {
            ticketCheckBox.setEnabled(false);
            ticketCheckBox.setChecked(false);
            ticketCheckBox.setClickable(false);
            ticketCheckBox.setText("");
            ticketUsedText.setText("课次券不可用");
        } else {
            ticketCheckBox.setEnabled(true);
            ticketCheckBox.setClickable(true);
            ticketCheckBox.setChecked(true);
            ticketCheckBox.setVisibility(View.VISIBLE);
            ticketUsedText.setText("剩余" + classDetail.getTicket_num() + "课次");
            ticketCheckBox.setText("抵扣" + classDetail.getTicket_num() + "课次");
        }

        promoIcon.setVisibility(View.GONE);

        // The struck-through original price appears only when old_amount is greater than amount,
        // for example 300 against 240; an equal or lower value hides it.
        if (Float.parseFloat(data.getOld_amount()) > Float.parseFloat(data.getAmount())) {
            SpannableStringBuilder builder = new SpannableStringBuilder("原价￥");
            builder.append(data.getOld_amount());
            // Offsets 2 to 3 cover the currency sign after the two-character prefix, so only that
            // sign is shrunk to 9 dp and raised.
            builder.setSpan(new AbsoluteSizeSpan(9, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceText.setText(builder);
            originalPriceText.setVisibility(View.VISIBLE);
        } else
            originalPriceText.setVisibility(View.GONE);

        classNameText.setText("班级：" + data.getClass_name());
        teacherText.setText("老师：" + data.getTeacher_name());
        startText.setText("开课时间：" + data.getStart_lesson());
        // Enrollment is shown as current/max, for example 12/20, and the progress bar uses the
        // same two numbers as progress and maximum.
        numText.setText(data.getPupils_num() + "/" + data.getPupils_max());
        progressBar.setMax(Integer.parseInt(data.getPupils_max()));
        progressBar.setProgress(Integer.parseInt(data.getPupils_num()));
        priceText.setText(data.getAmount());
        StringBuilder lessonsB = new StringBuilder();

        List<Lessons> lessonses = data.getLessons();
        if (lessonses != null) {
            for (int i = 0; i < lessonses.size(); i++) {
                Lessons less = lessonses.get(i);
                // Every schedule line except the last ends with a newline plus tabs, so
                // continuation lines are indented under the label text; nothing is appended after
                // the last line.
                if (i < lessonses.size() - 1) {
                    lessonsB.append(less.getWeek() + " " + less.getWhen_lesson());
                    lessonsB.append("\n\t\t\t\t\t\t\t");
                } else {
                    lessonsB.append(less.getWeek() + " " + less.getWhen_lesson());
                }
            }
            whenText.setText("上课时间：" + lessonsB.toString());
            whenText.setVisibility(View.VISIBLE);
        } else
            whenText.setVisibility(View.GONE);

        // Hour-based courses hide both schedule lines, overriding the visibility set just above.
        if (("2").equals(data.getCourse_type())) {
            startText.setVisibility(View.GONE);
            whenText.setVisibility(View.GONE);
        }

        // Offsets 1 to 2 cover the currency sign after the leading space.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" ￥");
        spannableStringBuilder.append(data.getAmount());
        spannableStringBuilder.setSpan(new SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(9, true), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannableStringBuilder);

        topLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Blocks the screen with a dialog that offers to pay or to cancel the existing order. The
     * parameter shadows the field, so orderId here is the value passed in, and the field is reset
     * through SubmitClassCashOrderActivity.this.
     */
    private void showExistingOrderDialog(final String orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您已有此班级订单，是否进入订单继续支付");
        builder.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Resetting the field to "0" before opening payment means the next loadClassDetail
                // asks without that order id.
                SubmitClassCashOrderActivity.this.orderId = "0";
                Bundle bundle = new Bundle();
                bundle.putString("order_id", orderId);
                bundle.putBoolean("isfrommyorder",true);
                IntentUtils.startActivitySlideRightWithBundle(SubmitClassCashOrderActivity.this, PaymentClassActivity.class, bundle);
            }
        });
        builder.setNegativeButton("取消订单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // canCancel blocks a second tap while cancelOrder is running. The selection lists
                // are cleared because a successful cancel reloads the class detail.
                if (!canCancel)
                    ToastUtils.showToastWarning("正在取消已有订单，请稍后...");
                else if (YZApplication.getInstance().isNetworkAvailable(SubmitClassCashOrderActivity.this) && canCancel) {
                    canCancel = false;
                    selectedStudentIds.clear();
                    purchasedStudentIds.clear();
                    selectedCount = 0;
                    cancelOrder(orderId, dialog);
                } else
                    ToastUtils.showToast(R.string.net_error_no_net);
            }
        });
        AlertDialog dialog = builder.create();
        // Neither an outside touch nor the back key can close the dialog, so the user has to
        // choose one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key is consumed; all other keys pass on.
                if (keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;
                else
                    return false;
            }
        });
        dialog.show();
    }

    /**
     * Posts a delete for the given order. On success it dismisses the dialog, resets orderId and
     * userPicked, and reloads the class detail, which then shows the packages instead of the
     * dialog. Every other callback only restores canCancel, so the cancel can be tried again.
     */
    private void cancelOrder(String orderId, final DialogInterface dialog2) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("order_id", orderId);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        showLoading();
        postRequestWithListener(ApiUrls.getInstance().deleteOrderUrl, params2,
                new JsonResponseHandler(this, String.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handleCancelSuccess((String) data);
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                        hideLoading();
                        ToastUtils.showToast(msg);
                        canCancel = true;
                    }

                    protected void handleCancelSuccess(String result) {
                        hideLoading();
                        if (dialog2 != null)
                            dialog2.dismiss();
                        SubmitClassCashOrderActivity.this.orderId = "0";
                        ToastUtils.showToast("订单已经取消");
                        canCancel=true;
                        userPicked = false;
                        loadClassDetail();
                    }

                    @Override
                    protected void onSuccess(ArrayList list) {
                        hideLoading();
                        canCancel=true;
                    }

                    @Override
                    protected void onFailure(String failure) {
                        hideLoading();
                        canCancel = true;
                        ToastUtils.showToast(R.string.net_no);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        canCancel =true;
                        hideLoading();
                        ToastUtils.showToast(R.string.net_no);
                    }

                });
    }

    /**
     * Single-selection grid of start dates backed by two parallel Vectors: the constructor and
     * setTimes always fill times and selectedFlags to equal length. selectedPosition tracks the
     * index whose flag was last set.
     */
    private class StartTimeAdapter extends BaseAdapter {

        private Vector<StartClassPriceBean> times = new Vector<StartClassPriceBean>();
        private Vector<Boolean> selectedFlags = new Vector<Boolean>();
        private int selectedPosition = 0;
        private boolean multiSelect = false;
        private Context context;

        /**
         * The first date starts selected; an empty list leaves no flags and nothing selected.
         */
        StartTimeAdapter(Context context, List<StartClassPriceBean> times) {
            this.context = context;
            this.times.addAll(times);

            for (int i = 0; i < this.times.size(); i++) {
                if (i == 0)
                    selectedFlags.add(true);
                else
                    selectedFlags.add(false);
            }
        }
        /**
         * Replaces the dates and resets the selection to the first one before redrawing.
         */
        public void setTimes(List<StartClassPriceBean> times) {
            this.times.clear();
            selectedFlags.clear();
            this.times.addAll(times);
            for (int i = 0; i < this.times.size(); i++) {
                if (i == 0) {
                    selectedPosition = i;
                    selectedFlags.add(true);
                } else
                    selectedFlags.add(false);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return times.size();
        }

        @Override
        public Object getItem(int position) {
            return times.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Besides drawing the cell, drawing the selected cell records its lesson_no and
         * lesson_date and loads its lesson_arr into LessonAdapter, creating and attaching one if
         * none exists yet. This sets the initial date and package list without a tap, and it runs
         * again on every redraw of that cell.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimeViewHolder holder;
            if (convertView == null) {
                holder = new TimeViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_startclasstime, parent, false);
                holder.timeText = (TextView) convertView.findViewById(R.id.isct_tv_time);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.isct_iv_checked);
                convertView.setTag(holder);
            } else
                holder = (TimeViewHolder) convertView.getTag();

            holder.timeText.setText(times.elementAt(position).getLesson_date());

            if (selectedFlags.elementAt(position)) {

                lessonNo = String.valueOf(times.elementAt(position).getLesson_no());
                lessonDate = times.elementAt(position).getLesson_date();

                if (lessonAdapter == null) {
                    lessonAdapter = new LessonAdapter(SubmitClassCashOrderActivity.this, times.elementAt(position).getLesson_arr());
                    lessonList.setAdapter(lessonAdapter);
                } else {
                    lessonAdapter.setLessons(times.elementAt(position).getLesson_arr());
                }

                holder.timeText.setBackgroundResource(R.drawable.shape_bg_sct_checked);
            } else {
                holder.timeText.setBackgroundResource(R.drawable.shape_bg_sct_unchecked);
            }
            return convertView;
        }

        boolean isSelected(int position) {
            return selectedFlags.elementAt(position);
        }

        /**
         * Clears the previous flag and toggles the new one. For example, selectedPosition 0 and a
         * tap on 2 gives flags [false, false, true] with selectedPosition 2. The click handler
         * calls it only for unselected cells, so there the toggle turns the flag on.
         */
        void selectItem(int position) {
            if (multiSelect) {
                selectedFlags.setElementAt(!selectedFlags.elementAt(position), position);
            } else {
                if (selectedPosition != -1) {
                    selectedFlags.setElementAt(false, selectedPosition);
                }
                if (position != -1)
                    selectedFlags.setElementAt(!selectedFlags.elementAt(position), position);
                selectedPosition = position;
            }
            notifyDataSetChanged();
        }

        private class TimeViewHolder {
            TextView timeText;
            ImageView checkIcon;
        }
    }

    /**
     * Single-selection list of packages, for the chosen date or for the three hour packages.
     * selectedPosition survives setLessons, and refreshSelection reconciles it with the new list's
     * default flag. The lesson click, the ticket box and the label taps all read the current
     * package through getSelectedLesson.
     */
    private class LessonAdapter extends BaseAdapter {
        private Vector<LessonArrayBean> lessons = new Vector<LessonArrayBean>();
        private Vector<Boolean> selectedFlags = new Vector<Boolean>();
        private int selectedPosition = 0;
        private Context context;

        LessonAdapter(Context context, List<LessonArrayBean> lessons) {
            this.context = context;
            this.lessons.addAll(lessons);
            refreshSelection();
        }
        /**
         * Returns the package at selectedPosition. Vector.elementAt throws
         * ArrayIndexOutOfBoundsException for an empty list or an index out of range, so callers
         * need a non-empty list.
         */
        private LessonArrayBean getSelectedLesson() {
            return lessons.elementAt(selectedPosition);
        }

        /**
         * Builds one flag per package and settles on a single selection. A package with is_default
         * "1" is flagged, and it also becomes selectedPosition unless the user has picked a
         * package. With defaults [0,1,0] and userPicked false, index 1 is selected; with
         * userPicked true and a previous selectedPosition of 2, the flag moves from 1 to 2.
         */
        private void refreshSelection() {

            for (int i = 0; i < lessons.size(); i++) {
                if (TextUtils.equals(lessons.get(i).getIs_default(), "1")) {
                    selectedFlags.add(true);
                    if (!userPicked)
                    selectedPosition = i;
                } else {
                    selectedFlags.add(false);
                }
            }

            // When no package is a default, the previous position is kept if it still fits;
            // otherwise it is clamped to the last index, so a previous 4 with three packages
            // becomes 2. The list must not be empty, since clamping would then give -1.
            if (!selectedFlags.contains(true)) {
                if (selectedPosition == -1) {
                    selectedFlags.setElementAt(true, 0);
                    selectedPosition = 0;
                } else if (selectedPosition < selectedFlags.size()) {
                    selectedFlags.setElementAt(true, selectedPosition);
                } else if (selectedPosition >= selectedFlags.size()) {
                    selectedPosition = selectedFlags.size() - 1;
                    selectedFlags.setElementAt(true, selectedPosition);
                } else {
                    selectedFlags.setElementAt(true, 0);
                    selectedPosition = 0;
                }

            } else {
                // A default exists but differs from the remembered position, so the default's flag
                // moves to the remembered position, or to the last index when that position no
                // longer fits.
                int oldPos = selectedFlags.indexOf(true);
                if (selectedPosition != oldPos) {
                    if (selectedPosition == -1) {
                        selectedFlags.setElementAt(true, 0);
                        selectedPosition = 0;
                    } else if (selectedPosition < selectedFlags.size()) {
                        Logger.debug("====before====lastPosition: " + selectedPosition + ", array = " + selectedFlags.toArray(new Boolean[selectedFlags.size()]));
                        Logger.debug("====before====lastPosition: " + selectedPosition + ", array = " + selectedFlags.toArray(new Boolean[selectedFlags.size()]).toString());
                        selectedFlags.setElementAt(false, oldPos);
                        selectedFlags.setElementAt(true, selectedPosition);
                        Logger.debug("====after ====lastPosition: " + selectedPosition + ", array = " + selectedFlags.toArray(new Boolean[selectedFlags.size()]));
                        Logger.debug("====after ====lastPosition: " + selectedPosition + ", array = " + selectedFlags.toArray(new Boolean[selectedFlags.size()]).toString());

                    } else if (selectedPosition >= selectedFlags.size()) {
                        selectedPosition = selectedFlags.size() - 1;
                        selectedFlags.setElementAt(false, oldPos);
                        // selectItem clears the flag at the clamped position and toggles it back
                        // on, then redraws.
                        selectItem(selectedPosition);
                    } else {
                        selectedPosition = 0;
                        selectItem(selectedPosition);
                    }
                }
            }

            //课次券
            if (getSelectedLesson() != null && ticketCheckBox.isEnabled()) {
                // The label follows the selected package only while the box is still enabled. A
                // balance at least equal to the quantity shows that quantity; a smaller positive
                // balance, or a zero balance, disables and unchecks the box with the shortage or
                // unavailable text. A disabled box is left as it is here; the lesson click handler
                // re-enables it.
                if (Integer.parseInt(classDetail.getTicket_num()) >= Integer.parseInt(getSelectedLesson().getQuantity()))
                    ticketCheckBox.setText("抵扣" + getSelectedLesson().getQuantity() + "课次");
                else if (Integer.parseInt(classDetail.getTicket_num()) > 0) {
                    ticketCheckBox.setText("课次券不足");
                    ticketCheckBox.setEnabled(false);
                    ticketCheckBox.setChecked(false);
                } else {
                    ticketCheckBox.setText("课次券不可用");
                    ticketCheckBox.setEnabled(false);
                    ticketCheckBox.setChecked(false);
                }
            }
        }

        /**
         * Replaces the packages but keeps selectedPosition, so refreshSelection can carry the
         * earlier choice over to the new list.
         */
        public void setLessons(List<LessonArrayBean> list) {
            this.lessons.clear();
            selectedFlags.clear();
            this.lessons.addAll(list);
            refreshSelection();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return lessons.size();
        }

        @Override
        public Object getItem(int position) {
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Draws one package row. Drawing the selected row also copies its money and quantity into
         * selectedMoney and quantity, which submitOrder sends, so those fields reflect the last
         * time the selected row was drawn.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LessonViewHolder holder;
            if (convertView == null) {
                holder = new LessonViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_startclasspricelist_filter, parent, false);
                holder.priceUnitText = (TextView) convertView.findViewById(R.id.iscplf_tv_priceunit);
                holder.oldAmountText = (TextView) convertView.findViewById(R.id.iscplf_tv_oldamount);
                holder.quantityText = (TextView) convertView.findViewById(R.id.iscplf_tv_quanity);
                holder.infoText = (TextView) convertView.findViewById(R.id.iscplf_tv_info);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iscplf_iv_select);
                holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.iscplf_layout_main);
                convertView.setTag(holder);
            } else
                holder = (LessonViewHolder) convertView.getTag();

            // money is parsed as a float and shown with two decimals, so "240" is displayed as
            // ￥240.00.
            holder.priceUnitText.setText("￥" + priceFormat.format(Float.parseFloat(lessons.elementAt(position).getMoney())));

               // Course type "2" counts two units per hour, so quantity 8 at price 30 shows 4
               // hours at ￥60.00 per hour. Integer division drops a half hour, so quantity 5 shows
               // 2 hours. Other course types show the raw quantity with the unit price.
               if (("2").equals(lessons.elementAt(position).getCourse_type())) {
                 int hours = Integer.parseInt(lessons.elementAt(position).getQuantity()) / 2;
                 holder.quantityText.setText(hours + "小时(￥" + priceFormat.format(Float.parseFloat(lessons.elementAt(position).getPrice()) * 2) + "/小时)");
             } else
                holder.quantityText.setText(Integer.parseInt(lessons.elementAt(position).getQuantity()) + "课时(￥" + priceFormat.format(Float.parseFloat(lessons.elementAt(position).getPrice())) + "/课时)");

            if (TextUtils.isEmpty(lessons.elementAt(position).getInfo())) {
                holder.infoText.setVisibility(View.GONE);
            } else {
                holder.infoText.setVisibility(View.VISIBLE);
                holder.infoText.setText("(" + lessons.elementAt(position).getInfo() + ")");
            }

            // Uses the same shrunk, raised currency sign as the class header, with the old total
            // struck through.
            SpannableStringBuilder builder = new SpannableStringBuilder("原价￥");
            builder.append(priceFormat.format(Float.parseFloat(lessons.elementAt(position).getOld_money())));
            builder.setSpan(new AbsoluteSizeSpan(9, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.oldAmountText.getPaint().setFlags(holder.oldAmountText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.oldAmountText.setText(builder);
            // The old price shows only when it is greater than the current money; if either value
            // cannot be parsed, it is shown anyway.
            try {
                if (Float.parseFloat(lessons.elementAt(position).getOld_money()) > Float.parseFloat(lessons.elementAt(position).getMoney()))
                    holder.oldAmountText.setVisibility(View.VISIBLE);
                else
                    holder.oldAmountText.setVisibility(View.GONE);
            } catch (NumberFormatException e) {
                holder.oldAmountText.setVisibility(View.VISIBLE);
            }

            if (selectedFlags.elementAt(position)) {
                holder.selectIcon.setImageResource(R.drawable.ic_rb_checked_orange);
                selectedMoney = Float.parseFloat(lessons.elementAt(position).getMoney());
                quantity = lessons.elementAt(position).getQuantity();
            } else {
                holder.selectIcon.setImageResource(R.drawable.ic_rb_unchecked_blue);
            }
            return convertView;
        }

        boolean isSelected(int position) {
            return selectedFlags.elementAt(position);
        }

        /**
         * Clears the old flag and toggles the new one. The lesson click handler calls it only for
         * an unselected row, so that row becomes the single selection. A position of -1 leaves
         * nothing selected.
         */
        void selectItem(int position) {
            if (selectedPosition != -1) {
                selectedFlags.setElementAt(false, selectedPosition);
            }
            if (position != -1)
                selectedFlags.setElementAt(!selectedFlags.elementAt(position), position);
            selectedPosition = position;
            notifyDataSetChanged();
        }

        private class LessonViewHolder {
            LinearLayout mainLayout;
            TextView priceUnitText;
            TextView oldAmountText;
            TextView quantityText;
            TextView infoText;
            ImageView selectIcon;
        }
    }

    /**
     * Walks every label after the class detail arrives. Labels whose tag is in purchasedStudentIds
     * get a disabled radio button and 40% alpha. Then every label is deselected and given black
     * text on a grey image background.
     */
    private void updateStudentLabels(ClassDetailForSubmitOrderBean data) {

        for (int i = 0; i < studentLabels.getChildCount(); i++) {
            LabelView label = studentLabels.getLabel(i);
            RadioButton rb = label.getRadioButton();

            if (purchasedStudentIds.contains(label.getTag())) {
                rb.setEnabled(false);
                rb.setSelected(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    label.setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5, null));
                    label.setTextViewColor(getResources().getColor(R.color.gray_bdbdbd, null));
                } else {
                    label.setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
                    label.setTextViewColor(getResources().getColor(R.color.gray_bdbdbd));
                }
                label.setAlpha(0.4f);
            }
            rb.setSelected(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                label.setTextViewColor(getResources().getColor(R.color.black, null));
                label.setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5, null));
            } else {
                label.setTextViewColor(getResources().getColor(R.color.black));
                label.setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
            }
        }
        studentLabels.requestLayout();
    }

    /**
     * Handles student taps. Tapping a purchased student only shows a toast. Tapping the checked
     * label unselects it and drops its discount row. Tapping any other label first clears all
     * selections and discount rows, so taps leave at most one student selected, then adds the
     * tapped student with the selected package and ticket balance.
     */
    private void setLabelClickListener() {
        studentLabels.setOnLabelClickListener(new ImageAutoLabelUI.OnLabelClickListener() {

            @Override
            public void onLabelClick(View view) {
                if (purchasedStudentIds != null)
                    if (purchasedStudentIds.contains(view.getTag())) {
                        ToastUtils.showToast("此学员已经购买过该课程，无需再次购买!");
                        return;
                    }

                if (((LabelView) view).getItemChecked()) {
                    ((LabelView) view).toggleItem(view.getTag());
                    ((LabelView) view).getRadioButton().setSelected(false);

                    // removeStudentView returns the new total, which replaces the displayed one;
                    // the cast requires label tags to be strings.
                    if (selectedStudentIds.contains(view.getTag())) {
                        selectedStudentIds.remove(view.getTag());
                        float recal = discountLayout.removeStudentView((String) view.getTag());
                        totalText.setText("￥" + priceFormat.format(recal));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((LabelView) view).setTextViewColor(getResources().getColor(R.color.black, null));
                        ((LabelView) view).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5, null));
                    } else {
                        ((LabelView) view).setTextViewColor(getResources().getColor(R.color.black));
                        ((LabelView) view).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
                    }
                    // With nothing selected, the discount area and its divider are hidden.
                    if (selectedStudentIds.size() == 0) {
                        dividerView.setVisibility(View.GONE);
                        discountLayout.setVisibility(View.GONE);
                    }

                } else {
                    // Resets before selecting: other labels lose their highlight colours, discount
                    // rows are removed and the id list is emptied.
                    studentLabels.resetLabelColors();
                    discountLayout.clear();
                    selectedStudentIds.clear();
                    ((LabelView) view).setTextViewColor(getResources().getColor(R.color.orange));
                    ((LabelView) view).setItemImageBackgroundColor(getResources().getColor(R.color.orange));
                    ((LabelView) view).getRadioButton().setSelected(true);
                    ((LabelView) view).getRadioButton().setChecked(true);
                    ((LabelView) view).toggleItem(view.getTag());
                    if (!selectedStudentIds.contains(view.getTag())) {
                        selectedStudentIds.add(view.getTag());
                        // The ticket balance counts only when the box is both enabled and checked;
                        // otherwise 0 is passed.
                        int balance = 0;
                        if (ticketCheckBox.isEnabled() && ticketCheckBox.isChecked())
                            balance = Integer.parseInt(classDetail.getTicket_num());
                        // findStudent matches the tag against the students list from the last
                        // load.
                        Student thisStudent = discountLayout.findStudent((String) view.getTag(),students);
                        float recal = discountLayout.addStudent(thisStudent, lessonAdapter.getSelectedLesson(), balance, Integer.parseInt(classDetail.getIs_use_ticket()));
                        totalText.setText("￥" + priceFormat.format(recal));
                        // Scrolls to the bottom so the newly added discount row comes into view.
                        scrollToEdge(false);
                    }
                    dividerView.setVisibility(View.VISIBLE);
                    discountLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Posts the order with the class id, the comma-joined student ids, the chosen lesson_no and
     * lesson_date, and the package quantity. On success it opens PaymentClassActivity with the new
     * order id, the start date and the course type. onClick calls it only when network is present
     * and a student is selected.
     */
    public void submitOrder() {

        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("class_id", classDetail.getClass_id());
        headers2.put("student_ids", joinStudentIds());
        headers2.put("lesson_no", String.valueOf(lessonNo));
        headers2.put("lesson_date", lessonDate);
        // An empty quantity is sent as "0".
        headers2.put("quantity", TextUtils.isEmpty(quantity) ? "0" : quantity);
        headers2.put("vcode", CommonUtils.getVersionName(this));

        Logger.debug("=======quantity = "+(TextUtils.isEmpty(quantity)?"0":quantity)+", lessonno="+String.valueOf(lessonNo));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        showLoading();
        postRequestWithListener(ApiUrls.getInstance().addOrderUrl, params2,
                new JsonResponseHandler(this, OrderBean.class) {

                    @Override
                    protected void onSuccess(Serializable data) {
                        handleOrder((OrderBean) data);
                    }

                    protected void handleOrder(OrderBean result) {
                        hideLoading();
                        if (result != null) {
                            needStudentRefresh = false;
                            userPicked = false;
                            Bundle bundle = new Bundle();
                            orderId = result.getOrder_id();
                            bundle.putString("order_id", result.getOrder_id());
                            // Hour-based courses have no start date, so the payment screen
                            // receives the not-started text instead.
                            if (classDetail != null && ("2").equals(classDetail.getCourse_type())) {
                                lessonDate = "课程未开始";
                            }
                            bundle.putString("order_class_start_date", lessonDate);
                            bundle.putString("course_type",classDetail.getCourse_type());
                            IntentUtils.startActivitySlideRightWithBundle(SubmitClassCashOrderActivity.this, PaymentClassActivity.class, bundle);
                        }
                    }

                    @Override
                    protected void onSuccess(ArrayList list) {
                        hideLoading();
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                        hideLoading();
                        ToastUtils.showToast(msg);
                    }

                    @Override
                    protected void onFailure(String failure) {
                        hideLoading();
                        ToastUtils.showToast(R.string.net_no);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading();
                        ToastUtils.showToast(R.string.net_no);
                    }
                });
    }

    /**
     * Set by joinStudentIds to the number of ids it joined, and reset to 0 whenever the selection
     * lists are cleared.
     */
    private int selectedCount = 0;
    /**
     * True once the user taps a package or opens the add-student dialog. While it is true,
     * LessonAdapter.refreshSelection keeps the current position instead of moving to the server
     * default. It is cleared on the first onStart, after a cancel and after an order is created.
     */
    private boolean userPicked = false;

    /**
     * Joins the selected ids with commas and no trailing comma, so [12, 15, 20] becomes
     * "12,15,20"; an empty selection gives "".
     */
    public String joinStudentIds() {
        StringBuilder r = new StringBuilder();
        selectedCount = selectedStudentIds.size();
        for (int i = 0; i < selectedCount; i++) {

            if (i < (selectedCount - 1))
                r.append(selectedStudentIds.get(i)).append(",");
            else
                r.append(selectedStudentIds.get(i));
        }
        return r.toString();
    }

    /**
     * Shows the error state. Its retry restarts the full chain from loadStudents when the network
     * is available, and otherwise only shows a toast.
     */
    private void retryLoad() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(SubmitClassCashOrderActivity.this))
                    loadStudents();
                else
                    ToastUtils.showToast(R.string.net_no);
            }
        });
    }

    /**
     * Cancels pending requests for the student-list, class-detail, order-creation and
     * order-deletion URLs through RequestManager once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestManager.cancelRequest(ApiUrls.getInstance().getStudentsUrl);
        RequestManager.cancelRequest(ApiUrls.getInstance().getClassByIdSp12Url);
        RequestManager.cancelRequest(ApiUrls.getInstance().addOrderUrl);
        RequestManager.cancelRequest(ApiUrls.getInstance().deleteOrderUrl);
    }
}
