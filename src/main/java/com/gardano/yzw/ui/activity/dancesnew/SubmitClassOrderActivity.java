/*
 * Lets the user pick students and a start date and enroll them in a class. On every start,
 * loadStudents fetches the student list and draws a label per student. refreshClassView then fills
 * the class details, reconciles the selection in refreshStudentLabels and, for course types other
 * than "2", loads start dates into StartClassTimeAdapter, whose checked cell writes lessonNum and
 * lessonDate. Submitting validates and posts joinClass; a "213" reply offers to pack the current
 * state into a YZBaoMingBean under the key that loadFromBundle reads. All requests share the
 * inherited headers2 and params2 maps, clearing them first.
 */
package com.gardano.yzw.ui.activity.dancesnew;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.ClassBean;
import com.gardano.yzw.model.Lessons;
import com.gardano.yzw.model.StartClassPriceBean;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.model.YZBaoMingBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.BuySuccessActivity;
import com.gardano.yzw.ui.activity.usercenter.ClassCouponsBuyActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;
import com.telratix.lib.widget.autoimagelabel.ImageAutoLabelUI;
import com.telratix.lib.widget.autoimagelabel.LabelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Works as the click listener for the submit and add-student buttons. The selection lists below
 * are mutated from onStart, the label click listener and refreshStudentLabels, so they must stay
 * in step with the labels currently shown.
 */
public class SubmitClassOrderActivity extends BaseTitleActivity implements View.OnClickListener {

    private ImageAutoLabelUI studentLabels;
    private TextView classNameView, teacherView, whenView, startView, numView, priceView;
    private ImageView discountImage;
    private TextView originalPriceView;
    private ProgressBar progressBar;

    /**
     * A booking bean handed in under "baomingbeanforunenough". When present it overrides the class
     * id, class and branch keys and seeds both id lists; onStart keeps its selection on first
     * load.
     */
    private YZBaoMingBean baoMingBean;
    /**
     * Holds "0" until a bundle supplies an id. It is sent as class_id by the student and
     * start-date requests.
     */
    private String classId = "0";
    private ClassBean classBean;
    private Branch branch;
    /**
     * Lesson count for the order, kept as a string. It is written by a grid click and by the
     * adapter whenever it draws the checked cell, and forced to "0" for course type "2".
     * submitOrder refuses to submit while it is empty for other types.
     */
    private String lessonNum;
    /**
     * Date of the chosen start cell. It appears only in the success text for course type "0".
     */
    private String lessonDate;
    /**
     * Any reply to loadStudents or loadStartClassPrices sets it to false. onStart reads it to
     * decide whether a selection restored from the booking bean survives.
     */
    private boolean firstLoad = true;

    /**
     * Recomputed as the selection size inside getSelectedStudentIdsString. It is otherwise only
     * zeroed in onStart.
     */
    private int selectedCount = 0;
    /**
     * Tags of the chosen student labels, typed Object because label tags are Objects. Its
     * comma-joined form becomes the student_id request field.
     */
    private List<Object> selectedStudentIds = new ArrayList<>();
    /**
     * Ids already enrolled, filled from the booking bean and from the class's student_ids. Their
     * labels are disabled and cannot be selected.
     */
    private List<String> existingStudentIds = new ArrayList<>();
    /**
     * Copy of the selection taken just before the add-student flow, so refreshStudentLabels can
     * put it back.
     */
    private List<Object> previousSelectedIds = new ArrayList<>();
    /**
     * Tags of the labels present before the add-student flow. refreshStudentLabels compares
     * against them to spot a label that appeared since.
     */
    private List<Object> labelTags = new ArrayList<>();


    private InnerGridView startTimeGrid;
    private StartClassTimeAdapter startTimeAdapter;
    private TextView dateTitleView;
    private LinearLayout topLayout;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_submitclassorder);
        this.setTitleBarBackground(R.color.title_blue_darklight);
        this.setTitleText("上课报名");
        // A null savedInstanceState means a fresh launch, so the intent extras are read. Otherwise
        // the keys written by onSaveInstanceState are restored.
        if (null == savedInstanceState) {
            Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                loadFromBundle(bundle);
            }
        } else {
            loadFromBundle(savedInstanceState);
        }

    }

    /**
     * Reads the keys written by onSaveInstanceState and by showDuplicateDialog. When a booking
     * bean is present, its fields replace the separately read class id, class and branch. The id
     * lists are appended to, not replaced.
     */
    private void loadFromBundle(Bundle bundle) {
        classId = bundle.getString("classid", "0");
        classBean = (ClassBean) bundle.getSerializable("classbean");
        branch = (Branch) bundle.getSerializable("branchbean");
        baoMingBean = (YZBaoMingBean) bundle.getSerializable("baomingbeanforunenough");
        // Example: a bean with class_id "8" sets classId to "8" even if "classid" held another
        // value. Its selected ids and enrolled ids are then added to the two lists.
        if (baoMingBean != null) {
            this.classId = baoMingBean.class_id;
            this.classBean = baoMingBean.classbean;
            this.branch = baoMingBean.branch;
            selectedStudentIds.addAll(baoMingBean.getListMySelectStusIds());
            existingStudentIds.addAll(baoMingBean.getListStudentIdsFromClasses());
            lessonNum = baoMingBean.classUnitLessonNo;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The booking bean is saved alongside the other keys, so a restore repeats the same
        // override in loadFromBundle.
        savedInstanceState.putSerializable("classbean", classBean);
        savedInstanceState.putSerializable("branchbean", branch);
        savedInstanceState.putString("classid", classId);
        savedInstanceState.putSerializable("baomingbeanforunenough", baoMingBean);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Checks run in this order: network, a non-empty selection, a loaded class, then the lesson
     * count. Only when all pass does joinClass run. Example: course type "1" with no date ever
     * drawn leaves lessonNum null, so the user sees the toast and nothing is posted.
     */
    private void submitOrder() {
        if (!YZApplication.getInstance().isNetworkAvailable(this)) {
            ToastUtils.show(R.string.net_error_no_net);
            return;
        }
        if (0 == selectedStudentIds.size()) {
            ToastUtils.show("请先选择学员");
            return;
        } else if (null == classBean) {
            ToastUtils.show("无法购买请重新选择.");
            return;
        } else {
            //课程类型为2时课时数量直接为0
            if (TextUtils.equals(classBean.getCourse_type(), "2")) {
                lessonNum = "0";
            } else if (TextUtils.isEmpty(lessonNum)) {
                ToastUtils.show("无法购买请重新选择..");
                return;
            }
        }

        joinClass();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start reloads the student list and, apart from a selection carried back in the
        // booking bean on first load, clears the selection, so students added
        // elsewhere show up on return. labelTags and previousSelectedIds survive this reset on
        // purpose, because they drive the reselection.
        if (!firstLoad) {

            selectedStudentIds.clear();
            existingStudentIds.clear();
            selectedCount = 0;
            if (null != studentLabels) studentLabels.removeAllLabels();
            if (YZApplication.getInstance().isNetworkAvailable(this)) {
                loadStudents();
            } else {
                showRetryLoad();
            }
        } else {
            if (null == baoMingBean) {
                selectedStudentIds.clear();
                existingStudentIds.clear();
            }
            selectedCount = 0;
            if (null != studentLabels) studentLabels.removeAllLabels();
            if (YZApplication.getInstance().isNetworkAvailable(this)) {
                loadStudents();
            } else {
                showRetryLoad();
            }
        }
        // This runs right after the load request is issued, without waiting for its reply. The
        // listener therefore acts on labels as they are drawn later.
        setLabelClickListener();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The later lookups assume the layout holds all these ids. Only the label container and
        // the original-price view are null-checked.
        studentLabels = (ImageAutoLabelUI) findViewById(R.id.asco_alu_students);
        if (studentLabels != null)
            studentLabels.setFocusable(true);
        this.topLayout = (LinearLayout) this.findViewById(R.id.asco_layout_top);
        this.classNameView = (TextView) this.findViewById(R.id.asco_i_tv_class_name);
        this.teacherView = (TextView) this.findViewById(R.id.asco_i_tv_teacher);
        this.whenView = (TextView) this.findViewById(R.id.asco_i_tv_when);
        this.startView = (TextView) this.findViewById(R.id.asco_i_tv_start);
        this.numView = (TextView) this.findViewById(R.id.asco_i_tv_num);
        this.progressBar = (ProgressBar) this.findViewById(R.id.asco_i_progressbar);
        this.priceView = (TextView) this.findViewById(R.id.asco_i_tv_price);
        this.discountImage = (ImageView) this.findViewById(R.id.asco_i_iv_tejia);
        this.originalPriceView = (TextView) this.findViewById(R.id.asco_i_tv_yuanjia);
        if (originalPriceView != null) {
            // The strike-through is added to the existing paint flags rather than replacing
            // them.
            originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceView.setVisibility(View.VISIBLE);
        }
        this.findViewById(R.id.asco_tv_submitorder).setOnClickListener(this);
        this.findViewById(R.id.asco_tv_addstudent).setOnClickListener(this);

        startTimeGrid = (InnerGridView) findViewById(R.id.asco_gv_lessonstarttime);
        dateTitleView = (TextView) findViewById(R.id.date_title);
        // Clicking a cell only ever selects it. A click on the cell that is already checked skips
        // toggleSelection, because toggling would clear it. In both cases lessonNum and lessonDate
        // take the clicked cell's values.
        startTimeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StartClassPriceBean scp = (StartClassPriceBean) parent.getItemAtPosition(position);
                if (!startTimeAdapter.isChecked(position)) {
                    startTimeAdapter.toggleSelection(position);
                }
                lessonNum = String.valueOf(scp.lesson_num);
                lessonDate = scp.getLesson_date();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asco_tv_submitorder:
                submitOrder();
                break;
            case R.id.asco_tv_addstudent:
                // The cap counts the label views currently shown. At five labels, no add-student
                // flow starts.
                if (studentLabels.getChildCount() >= 5) {
                    ToastUtils.show(R.string.str_most_students);
                    return;
                }
                // Takes snapshots of the shown label tags and of the current selection before the
                // dialog. When onStart reloads the list, refreshStudentLabels can detect the added
                // label or restore this selection.
                labelTags.clear();
                for (LabelView view : studentLabels.getLabels()) {
                    labelTags.add(view.getTag());
                }
                previousSelectedIds.clear();
                previousSelectedIds.addAll(selectedStudentIds);
                DialogUtils.showAttentionDialog(this, YZApplication.getInstance().getProtocolVersionConfig().tjxy_protocol);

                break;
            default:
                break;
        }

    }


    /**
     * The plain fields go into headers2. params2 then carries their encrypted form as "param" plus
     * a signature over the same map. Both maps are cleared first because every request in this
     * class reuses them.
     */
    private void loadStudents() {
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
            protected void onSuccess(Serializable result) {
                handleStudent((Student) result);
            }

            protected void handleStudent(Student student) {
                hideLoading();
                firstLoad = false;
            }


            @Override
            @TargetApi(Build.VERSION_CODES.M)
            protected void onSuccess(ArrayList information) {
                hideLoading();
                firstLoad = false;
                // Labels are rebuilt from scratch, so a repeated reply does not duplicate them.
                studentLabels.removeAllLabels();
                if (information != null && information.size() > 0) {
                    for (int i = 0; i < information.size(); i++) {
                        Student student = (Student) information.get(i);
                        studentLabels.addLabel(student.getName(), student.getLogo(), student.getStudent_id());
                        // After each addition, every label added so far is repainted white with a
                        // gray image background. When the outer loop ends, all labels share these
                        // base colors before refreshStudentLabels applies selection colors.
                        for (int j = 0; j < studentLabels.getChildCount(); j++) {
                            // From API 23 the theme-aware getColor overload is used, and the
                            // single-argument form below that. The same split recurs throughout
                            // this class.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                studentLabels.getLabel(j).setItemBackgroundColor(getResources().getColor(R.color.white, null));
                                studentLabels.getLabel(j).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5, null));
                            } else {
                                studentLabels.getLabel(j).setItemBackgroundColor(getResources().getColor(R.color.white));
                                studentLabels.getLabel(j).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
                            }
                        }
                    }
                } else {
                    // An empty list only shows a toast. refreshClassView still runs, so the class
                    // details and dates are shown anyway.
                    ToastUtils.show(R.string.str_no_students_for_buycourse);
                }
                studentLabels.requestLayout();

                // The class refresh comes after the labels exist, because refreshStudentLabels
                // walks those label views.
                refreshClassView();
            }

            @Override
            protected void onFailure(String msg) {
                ToastUtils.show("获取失败");
                hideLoading();
                firstLoad = false;
                // On failure the retry view is shown. Its retry button reloads only the student
                // list.
                showRetryLoad();
            }

            @Override
            protected void onMsg(String msg, String subErrCode) {
                hideLoading();
                ToastUtils.show(msg);
                firstLoad = false;
                showRetryLoad();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(R.string.net_no);
                hideLoading();
                firstLoad = false;
                showRetryLoad();
            }
        });
    }


    //课程类型不为2时才会加载该课程的开课日期
    private void loadStartClassPrices() {
        // Uses the same encrypt-and-sign scheme and shared maps as loadStudents. No progress view
        // is shown here, because this runs within the flow started by loadStudents.
        headers2.clear();
        headers2.put("class_id", classId);
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        postRequestWithListener(ApiUrls.getInstance().getStartClassDateUrl, params2, new JsonResponseHandler(this, StartClassPriceBean.class) {
            @Override
            protected void onSuccess(Serializable result) {
                handleStartClassPrice((StartClassPriceBean) result);
            }

            protected void handleStartClassPrice(StartClassPriceBean classPrice) {

                // A single-object reply is treated as an error, and the retry view is shown.
                hideLoading();
                showRetryLoad();
            }

            @Override
            protected void onSuccess(ArrayList information) {
                hideLoading();
                showContent();
                firstLoad = false;
                // The first reply creates the adapter and attaches it to the grid. Later replies
                // reuse it through updateData, which again checks the first date.
                if (null == startTimeAdapter) {
                    startTimeAdapter = new StartClassTimeAdapter(SubmitClassOrderActivity.this, information);
                    startTimeGrid.setAdapter(startTimeAdapter);
                } else {
                    startTimeAdapter.updateData(information);
                }
            }

            @Override
            protected void onFailure(String msg) {
                ToastUtils.show(R.string.net_no);
                hideLoading();
                firstLoad = false;
                showRetryLoad();
            }

            @Override
            protected void onMsg(String msg, String subErrCode) {
                ToastUtils.show(msg);
                hideLoading();
                firstLoad = false;
                showRetryLoad();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(R.string.net_no);
                hideLoading();
                firstLoad = false;
                showRetryLoad();
            }
        });

    }


    private void refreshClassView() {
        // Without a class there is nothing to enroll in, so the screen closes.
        if (null != classBean) {
            fillClassInfo();
            refreshStudentLabels();
            // Course type "2" has no start dates. The content is shown directly and the date grid,
            // its title and the start line are hidden.
            if (!"2".equals(classBean.getCourse_type())) {
                loadStartClassPrices();
            } else {
                showContent();
                startTimeGrid.setVisibility(View.GONE);
                dateTitleView.setVisibility(View.GONE);
                startView.setVisibility(View.GONE);
            }
        } else {
            finish();
        }
    }

    /**
     * 填写课程的详细信息
     */
    private void fillClassInfo() {
        // The class's own comma-separated enrolled ids are added to those from the booking bean.
        // Example: "12,15" adds "12" and "15".
        if (!TextUtils.isEmpty(classBean.student_ids))
            existingStudentIds.addAll(Arrays.asList(classBean.student_ids.split(",")));
        discountImage.setVisibility(View.GONE);
        // Both amounts must parse as floats; a non-numeric value throws NumberFormatException.
        // Example: old "120" and amount "99" gives "原价￥120", with the ￥ at index 2 raised and
        // shrunk to 9dp. Equal or lower old amounts hide the view.
        if (Float.parseFloat(classBean.getOld_amount()) > Float.parseFloat(classBean.getAmount())) {
            SpannableStringBuilder builder1 = new SpannableStringBuilder("原价￥");
            builder1.append(classBean.getOld_amount());
            builder1.setSpan(new AbsoluteSizeSpan(9, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(new SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceView.setText(builder1);
            originalPriceView.setVisibility(View.VISIBLE);
        } else {
            originalPriceView.setVisibility(View.GONE);
        }
        classNameView.setText("班级：" + classBean.getClass_name());
        teacherView.setText("老师：" + classBean.getTeacher().getTeacher_name());
        startView.setText("开课日期：" + classBean.getStart_lesson());
        // Shows enrolled over capacity, for example "8/20", and the bar takes max 20 and progress
        // 8. Both values must parse as integers.
        numView.setText(classBean.getPupils_num() + "/" + classBean.getPupils_max());
        progressBar.setMax(Integer.parseInt(classBean.getPupils_max()));
        progressBar.setProgress(Integer.parseInt(classBean.getPupils_num()));
        priceView.setText(classBean.getAmount());
        StringBuilder sp = new StringBuilder();
        List<Lessons> lessons = classBean.getLessons();
        if (null != lessons) {
            // Each lesson is "week time". All but the last are followed by a newline and seven
            // tabs, so continuation lines sit under the first one. Example: two lessons give
            // "上课时间：周一 18:00" then an indented "周三 18:00".
            for (int i = 0; i < lessons.size(); i++) {
                Lessons l = lessons.get(i);
                if (i < lessons.size() - 1) {
                    sp.append(l.getWeek() + " " + l.getWhen_lesson());
                    sp.append("\n\t\t\t\t\t\t\t");
                } else {
                    sp.append(l.getWeek() + " " + l.getWhen_lesson());
                }
            }
            String when = "上课时间：" + sp.toString();
            whenView.setText(when);
            whenView.setVisibility(View.VISIBLE);
        } else {
            whenView.setVisibility(View.GONE);
        }
        // For course type "2", the start and time lines are hidden even if they were just filled
        // above.
        if ("2".equals(classBean.getCourse_type())) {
            startView.setVisibility(View.GONE);
            whenView.setVisibility(View.GONE);
        }
        // The leading space puts the ￥ at index 1, so the span range 1 to 2 raises and shrinks
        // only that sign.
        SpannableStringBuilder builder1 = new SpannableStringBuilder(" ￥");
        builder1.append(classBean.getAmount());
        builder1.setSpan(new SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setSpan(new AbsoluteSizeSpan(9, true), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(builder1);
        topLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Runs once per student reload. For each label it first disables already-enrolled students,
     * then updates the selection by one of three cases, then paints the label from the result.
     */
    private void refreshStudentLabels() {
        for (int j = 0; j < studentLabels.getChildCount(); j++) {
            LabelView labelView = studentLabels.getLabel(j);
            RadioButton buttonView = labelView.getRadioButton();
            if (existingStudentIds.contains(labelView.getTag())) {
                buttonView.setEnabled(false);
                buttonView.setSelected(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    labelView.setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5, null));
                    labelView.setTextViewColor(getResources().getColor(R.color.gray_bdbdbd, null));
                } else {
                    labelView.setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
                    labelView.setTextViewColor(getResources().getColor(R.color.gray_bdbdbd));
                }
                // Enrolled labels are also dimmed to 40% opacity on top of the gray colors.
                labelView.setAlpha(0.4f);
            }

            // More labels than snapshot tags means a student was added since the snapshot, or that
            // no snapshot exists.
            if (studentLabels.getChildCount() > labelTags.size()) {
                // With a snapshot, a label that is not in it and not enrolled becomes the only
                // selection. Example: snapshot [a,b] and labels a,b,c leaves only c selected.
                if (labelTags.size() > 0) {
                    if (!labelTags.contains(labelView.getTag())) {
                        if (!existingStudentIds.contains(labelView.getTag())) {
                            selectedStudentIds.clear();
                            selectedStudentIds.add(labelView.getTag());
                        }
                    }
                } else {
                    // With no snapshot, as on first load, the first eligible label is chosen only
                    // while nothing is selected yet. A selection restored from the booking bean is
                    // kept.
                    if (!existingStudentIds.contains(labelView.getTag())) {
                        if (selectedStudentIds.size() == 0 && !selectedStudentIds.contains(labelView.getTag())){
                            selectedStudentIds.clear();
                            selectedStudentIds.add(labelView.getTag());
                        }
                    }
                }
            } else {
                // When the label count did not grow, the pre-flow selection is restored if one was
                // saved. Clearing labelTags sends later labels in this loop to the no-snapshot
                // case, which leaves a non-empty selection alone.
                if (previousSelectedIds.size() != 0) {
                    selectedStudentIds.clear();
                    selectedStudentIds.addAll(previousSelectedIds);
                    labelTags.clear();
                } else {
                    // With no saved selection, the first eligible label is picked only while the
                    // selection is empty.
                    if (!existingStudentIds.contains(labelView.getTag())) {
                        if (selectedStudentIds.size() == 0 && !selectedStudentIds.contains(labelView.getTag()))
                            selectedStudentIds.add(labelView.getTag());
                    }
                }
            }

            // Selected labels are painted orange and their radio button is checked. All other
            // labels get black text and a gray image background.
            if (selectedStudentIds.contains(labelView.getTag())) {
                labelView.setTextViewColor(getResources().getColor(R.color.orange));
                labelView.setItemImageBackgroundColor(getResources().getColor(R.color.orange));
                labelView.getRadioButton().setSelected(true);
                labelView.getRadioButton().setChecked(true);
                labelView.toggleItem(labelView.getTag());
            } else {
                buttonView.setSelected(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    labelView.setTextViewColor(getResources().getColor(R.color.black, null));
                    labelView.setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5, null));
                } else {
                    labelView.setTextViewColor(getResources().getColor(R.color.black));
                    labelView.setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
                }
            }
        }
        studentLabels.requestLayout();
    }

    private void setLabelClickListener() {
        studentLabels.setOnLabelClickListener(new ImageAutoLabelUI.OnLabelClickListener() {

            @Override
            public void onLabelClick(View view) {
                // Enrolled students cannot be picked and only get a toast.
                if (null != existingStudentIds && existingStudentIds.contains(view.getTag())) {
                    ToastUtils.show("此学员已经购买过该课程，无需再次购买!");
                } else if (((LabelView) view).getItemChecked()) {
                    ((LabelView) view).toggleItem(view.getTag());
                    ((LabelView) view).getRadioButton().setSelected(false);
                    // Clicking a checked label unchecks it and drops its id, leaving the other
                    // selected ids in place.
                    if (selectedStudentIds.contains(view.getTag()))
                        selectedStudentIds.remove(view.getTag());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((LabelView) view).setTextViewColor(getResources().getColor(R.color.black, null));
                        ((LabelView) view).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5, null));
                    } else {
                        ((LabelView) view).setTextViewColor(getResources().getColor(R.color.black));
                        ((LabelView) view).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
                    }
                } else {
                    // Clicking an unchecked label is single-select. All label colors are reset and
                    // the list cleared, so afterwards only this id is selected.
                    studentLabels.resetLabelColors();
                    selectedStudentIds.clear();
                    ((LabelView) view).setTextViewColor(getResources().getColor(R.color.orange));
                    ((LabelView) view).setItemImageBackgroundColor(getResources().getColor(R.color.orange));
                    ((LabelView) view).getRadioButton().setSelected(true);
                    ((LabelView) view).getRadioButton().setChecked(true);
                    ((LabelView) view).toggleItem(view.getTag());
                    // The contains check keeps the id from being listed twice.
                    if (!selectedStudentIds.contains(view.getTag()))
                        selectedStudentIds.add(view.getTag());
                }
            }
        });
    }

    /**
     * Called only after submitOrder's checks, so classBean is non-null and lessonNum is set. The
     * selected ids are sent comma-joined, along with the lesson count, under the same
     * encrypt-and-sign scheme.
     */
    public void joinClass() {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("class_id", classBean.getClass_id());
        headers2.put("student_id", getSelectedStudentIdsString());
        headers2.put("lesson_num", String.valueOf(lessonNum));
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        showLoading();
        postRequestWithListener(ApiUrls.getInstance().addToClassUrl, params2, new JsonResponseHandler(this, String.class) {
            @Override
            protected void onSuccess(Serializable result) {
                handleCourseAdded((String) result);
            }

            // The success screen opens only for course types "2" and "0", and the "0" text names
            // the start date. Any other type just hides the loading view.
            protected void handleCourseAdded(String success) {
                hideLoading();
                if (TextUtils.equals("2", classBean.getCourse_type())) {
                    String successContent = "成功加入" + classBean.getCourse_name() + "-" + classBean.getClass_name();
                    Bundle bundle = new Bundle();
                    bundle.putString("success_content", successContent);
                    bundle.putInt("success_frompage", 2);
                    IntentUtils.startActivitySlideRightWithBundle(SubmitClassOrderActivity.this, BuySuccessActivity.class, bundle);
                } else if (TextUtils.equals("0", classBean.getCourse_type())) {
                    String successContent = "成功加入" + classBean.getCourse_name() + "-" + classBean.getClass_name() + "\n";
                    successContent += "从" + lessonDate + "开始扣费";
                    Bundle bundle = new Bundle();
                    bundle.putString("success_content", successContent);
                    bundle.putInt("success_frompage", 2);
                    IntentUtils.startActivitySlideRightWithBundle(SubmitClassOrderActivity.this, BuySuccessActivity.class, bundle);
                }
            }

            @Override
            protected void onSuccess(ArrayList information) {
                hideLoading();
            }

            @Override
            protected void onFailure(String msg) {
                hideLoading();
                ToastUtils.show(R.string.net_no);
            }

            @Override
            protected void onMsg(String msg, String subErrCode) {
                hideLoading();
                ToastUtils.show(msg);
                // Sub-error "213" additionally opens a dialog offering to go to the coupon
                // purchase screen. Other codes show only the toast.
                if (TextUtils.equals("213", subErrCode)) {
                    showDuplicateDialog(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.show(R.string.net_no);
            }
        });
    }

    /**
     * Clicking OK needs both a class and a branch. It packs the class, branch, selection, enrolled
     * ids and lesson count into a booking bean under "baomingbeanforunenough", the key
     * loadFromBundle reads. Any screen that passes the bean back therefore restores this state.
     */
    private void showDuplicateDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (classBean != null && branch != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("buyclasscouponsfrompage", "3");
                    bundle.putString("buytype", "0");
                    bundle.putSerializable("buyclasscoupons_branchbean", branch);
                    YZBaoMingBean baoming = new YZBaoMingBean(classId, classBean, branch);
                    Logger.d("branch:   " + (classBean.getBranch() == null));
                    Logger.d("mibranch: " + branch);
                    baoming.setListMySelectStusIds(selectedStudentIds);
                    baoming.setListStudentIdsFromClasses(existingStudentIds);
                    baoming.classUnitLessonNo = lessonNum;
                    bundle.putSerializable("baomingbeanforunenough", baoming);
                    IntentUtils.startActivitySlideRightWithBundle(SubmitClassOrderActivity.this, ClassCouponsBuyActivity.class, bundle);
                } else {
                    ToastUtils.show("无法购买课次券，请在我的钱包中查看课次券信息");
                }
            }
        }).show();

    }

    /**
     * Joins the selection with commas and no trailing separator. Example: [3,7,9] gives "3,7,9"
     * and an empty list gives "". As a side effect it updates selectedCount.
     */
    public String getSelectedStudentIdsString() {
        StringBuilder selectedStudentIdsString = new StringBuilder();
        selectedCount = selectedStudentIds.size();
        for (int i = 0; i < selectedCount; i++) {
            if (i < selectedCount - 1)
                selectedStudentIdsString.append(selectedStudentIds.get(i)).append(",");
            else
                selectedStudentIdsString.append(selectedStudentIds.get(i));
        }
        return selectedStudentIdsString.toString();
    }


    /**
     * Retry reloads only the student list. The class details and dates follow from its successful
     * reply through refreshClassView.
     */
    private void showRetryLoad() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(SubmitClassOrderActivity.this)) {
                    loadStudents();
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests to these URLs are cancelled once the screen is destroyed.
        RequestManager.cancelRequest(ApiUrls.getInstance().getStudentsUrl);
        RequestManager.cancelRequest(ApiUrls.getInstance().getStartClassPriceUrl);
        RequestManager.cancelRequest(ApiUrls.getInstance().getStartClassDateUrl);
    }

    //开课日期列表
    private class StartClassTimeAdapter extends BaseAdapter {

        /**
         * Date entries and checkedStates are parallel lists, indexed the same way as grid
         * positions.
         */
        private Vector<StartClassPriceBean> startClassPrices = new Vector<>();
        private Context context;
        private Vector<Boolean> checkedStates = new Vector<>();
        /**
         * Position of the checked cell for the single-select path, where -1 means none.
         */
        private int checkedIndex = 0;
        /**
         * Stays false here, so toggleSelection always takes the single-select path.
         */
        private boolean multiSelect = false;

        /**
         * The first date starts checked and checkedIndex keeps its initial 0. An empty list leaves
         * nothing checked, so getView never sets lessonNum.
         */
        StartClassTimeAdapter(Context context, List<StartClassPriceBean> startClassPrices) {
            this.context = context;
            this.startClassPrices.addAll(startClassPrices);
            for (int i = 0; i < this.startClassPrices.size(); i++) {
                if (i == 0) {
                    checkedStates.add(true);
                } else {
                    checkedStates.add(false);
                }
            }
        }

        /**
         * Replaces all entries and again checks only the first date. The grid is then redrawn.
         */
        public void updateData(List<StartClassPriceBean> startClassPrices) {
            this.startClassPrices.clear();
            checkedStates.clear();
            this.startClassPrices.addAll(startClassPrices);
            for (int i = 0; i < this.startClassPrices.size(); i++) {
                if (i == 0) {
                    checkedIndex = i;
                    checkedStates.add(true);
                } else {
                    checkedStates.add(false);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return startClassPrices.size();
        }

        @Override
        public Object getItem(int position) {
            return startClassPrices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Drawing the checked cell also writes its lesson count and date into the activity. The
         * first date therefore becomes the order default without any click.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_startclasstime, parent, false);
                holder.timeText = (TextView) convertView.findViewById(R.id.isct_tv_time);
                holder.checkedIcon = (ImageView) convertView.findViewById(R.id.isct_iv_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The view holder is reused between cells, so both the text and the background are set
            // on every call.
            holder.timeText.setText(startClassPrices.elementAt(position).lesson_date);
            if (checkedStates.elementAt(position)) {
                lessonNum = String.valueOf(startClassPrices.elementAt(position).lesson_num);
                lessonDate = startClassPrices.elementAt(position).getLesson_date();
                holder.timeText.setBackgroundResource(R.drawable.shape_bg_sct_checked);
            } else {
                holder.timeText.setBackgroundResource(R.drawable.shape_bg_sct_unchecked);
            }
            return convertView;
        }

        boolean isChecked(int position) {
            return checkedStates.elementAt(position);
        }

        /**
         * Single-select example: checkedIndex 0 and index 3 clears cell 0, flips cell 3 to checked
         * and stores 3. If index already equals checkedIndex, the cell is cleared and then flipped
         * back, so it stays checked.
         */
        void toggleSelection(int index) {
            if (multiSelect) {
                checkedStates.setElementAt(!checkedStates.elementAt(index), index);
            } else {
                if (checkedIndex != -1) {
                    checkedStates.setElementAt(false, checkedIndex);
                }
                if (index != -1) {
                    checkedStates.setElementAt(!checkedStates.elementAt(index), index);
                }
                checkedIndex = index;
            }
            // Redrawing the grid reruns getView, which writes the newly checked date's lesson
            // count and date into the activity.
            this.notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView timeText;
            ImageView checkedIcon;
        }

    }

}
