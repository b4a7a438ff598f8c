/*
 * Lets the user book a trial for a dance at a branch, or for one class when the booking type is 1,
 * on behalf of one or more of their students. onCreate reads branch, dance, class and booking type
 * from the intent, or from the saved state after recreation, and fills the header views. Each
 * onResume clears the student labels, pre-fills the phone field and loads the student list. It
 * then makes a second request for the students already booked, so those labels are marked. Tapping
 * a label toggles it in or out of the selection. Submitting posts the selected student IDs with
 * phone and remark, and on success shows a dialog that returns to the main screen.
 */
package com.gardano.yzw.ui.yuyue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.ClassBean;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.dances.BranchDetailActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.MaxLengthWatcher;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.autoimagelabel.ImageAutoLabelUI;
import com.telratix.lib.widget.autoimagelabel.LabelView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The screen's state comes from the extras read in onCreate. bookingType selects what the requests
 * send: 0 means branch and dance, 1 means a class, and 1 also requires classBean to be non-null.
 */
public class YuYueCourseActivity extends BaseTitleActivity implements View.OnClickListener {

    private ImageAutoLabelUI studentLabels;
    private EditText remarkInput;
    private EditText phoneInput;
    private Branch branch;
    private TextView danceNameView;
    /**
     * Tags of the labels that were on screen, added to each time initStudentLabels runs, before
     * the labels are removed.
     */
    private List<Object> allLabelTags = new ArrayList<>();
    /**
     * Tags of the currently selected student labels; submit is refused while this is empty, and
     * initStudentLabels empties it on every resume.
     */
    private List<Object> selectedLabelTags = new ArrayList<>();

    private RelativeLayout branchLayout;
    private TextView branchNameView;
    private TextView localeView;
    private TextView distanceView;
    private TextView isUseView;
    private TextView classNameView;
    private LinearLayout classContentLayout;
    private ImageView logoView;
    private Dance dance;
    private int bookingType;
    private ClassBean classBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyuecourse);
        setTitleRes(R.string.str_yuyueshiting);
        setTitleBarBackground(R.color.title_blue_darklight);
        // A fresh launch reads the intent extras, which are assumed to exist. A recreated activity
        // reads the same four keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            branch = (Branch) bundle.getSerializable("branch_info");
            dance = (Dance) bundle.getSerializable("dancebean");
            classBean = (ClassBean) bundle.getSerializable("classbean");
            bookingType = bundle.getInt("type", 0);
        } else {
            branch = (Branch) savedInstanceState.getSerializable("branch_info");
            dance = (Dance) savedInstanceState.getSerializable("dancebean");
            classBean = (ClassBean) savedInstanceState.getSerializable("classbean");
            bookingType = savedInstanceState.getInt("type", 0);
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the intent extras so onCreate can read either source the same way.
        outState.putSerializable("branch_info", branch);
        outState.putSerializable("dancebean", dance);
        outState.putSerializable("classbean", classBean);
        outState.putInt("type", bookingType);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        studentLabels = (ImageAutoLabelUI) findViewById(R.id.ayc_alu_students);
        findViewById(R.id.ayc_tv_addstudent).setOnClickListener(this);
        findViewById(R.id.ayc_tv_submit).setOnClickListener(this);
        remarkInput = (EditText) findViewById(R.id.input_des);
        phoneInput = (EditText) findViewById(R.id.input_phone);

        danceNameView = (TextView) findViewById(R.id.dance_name);
        branchLayout = (RelativeLayout) findViewById(R.id.ayl_layout_branch);
        branchNameView = (TextView) findViewById(R.id.ilbl_tv_branchname);
        localeView = (TextView) findViewById(R.id.ilbl_tv_locale);
        distanceView = (TextView) findViewById(R.id.ilbl_tv_distance);
        isUseView = (TextView) findViewById(R.id.ilbl_tv_isuse);
        classContentLayout = (LinearLayout) findViewById(R.id.class_content);
        classNameView = (TextView) findViewById(R.id.class_name);
        logoView = (ImageView) findViewById(R.id.ilbl_iv_logo);
        // Opens the branch detail screen, passing the same Branch under the key that screen reads.
        branchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent(YuYueCourseActivity.this, BranchDetailActivity.class);
                data.putExtra("branch_detail", branch);
                startActivity(data);
            }
        });
        // initViews writes into the views found here, so this binding must be done before onCreate
        // calls initViews.
        phoneInput.addTextChangedListener(new MaxLengthWatcher(32));
        remarkInput.addTextChangedListener(new MaxLengthWatcher(160));//160个字以内
    }

    private void initViews() {
        if (dance != null) {
            danceNameView.setText(dance.getName());
        }
        if (branch != null) {
            localeView.setText(branch.getLocale());
            branchNameView.setText(branch.getName());
            ImageLoader.displayImage(this, logoView, branch.getLogo(), R.drawable.banner_default);
            // Only the exact string "1" shows the marker; null or any other value hides it.
            if (TextUtils.equals("1", branch.getIsuse())) {
                isUseView.setVisibility(View.VISIBLE);
            } else isUseView.setVisibility(View.GONE);
            distanceView.setText(formatDistance(branch.getDistance()));
        }
        // Type 1 reads the class name from classBean, so a class booking launched without that
        // extra fails here.
        if (1 == bookingType) {
            classNameView.setText(classBean.getClass_name());
            classContentLayout.setVisibility(View.VISIBLE);
        } else {
            classContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a distance in metres into text with one decimal, rounded half up. An empty or null
     * string counts as 0 and gives "0.0 米"; a non-numeric string makes Float.valueOf throw
     * NumberFormatException.
     */
    private String formatDistance(String distanceStr) {
        if (TextUtils.isEmpty(distanceStr))
            distanceStr = "0";
        Float distance = Float.valueOf(distanceStr);
        String result;
        // Strictly greater, so exactly 1000 stays in metres as "1000.0 米", while "1234" becomes
        // 1.234, rounds to 1.2 and reads "1.2 公里"; "850" gives "850.0 米".
        if (distance > 1000) {
            distance = distance / 1000;
            result = String.valueOf(new BigDecimal(distance.floatValue()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) + " 公里";
        } else {
            result = String.valueOf(new BigDecimal(distance).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) + " 米";
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so labels and selection are rebuilt from the server each time the
        // screen returns to the front.
        initStudentLabels();
        // Re-setting the phone here replaces whatever the user typed before leaving the screen.
        UserBean userBean = YZApplication.getInstance().getLoggedInUser();
        if (userBean != null)
            phoneInput.setText(SignUtil.decrypt(userBean.getPhone()));
        //获取学生列表
        if (YZApplication.getInstance().isNetworkAvailable(this)) {
            // loadStudents chains into renderStudentLabels, and the loading state is only fully
            // cleared once the second request answers.
            showProgress();
            loadStudents();
        } else {
            showLoginRetry();
        }

    }

    /**
     * Shows the error view; its retry button reloads the student list only when the network is
     * available, and otherwise just shows a toast.
     */
    private void showLoginRetry() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(YuYueCourseActivity.this)) {
                    loadStudents();
                } else
                    ToastUtils.show(R.string.net_no);
            }
        });
    }

    /**
     * Shows the server's message in the empty-state view; the retry action there does nothing.
     */
    private void showMessageDialog(String message) {
        showEmpty(message, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the three endpoints this screen calls, so no response handler runs after the
        // activity is gone.
        allLabelTags.clear();
        selectedLabelTags.clear();
        RequestManager.cancelRequest(ApiUrls.getInstance().getStudentsUrl);
        RequestManager.cancelRequest(ApiUrls.getInstance().addBespeakUrl);
        RequestManager.cancelRequest(ApiUrls.getInstance().getMyBespeakStudentsUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ayc_tv_submit:
                // The check uses the tag list kept by the label click listener, while the
                // submitted IDs come from the labels' radio button state in
                // collectSelectedStudents.
                if (selectedLabelTags.size() != 0)
                    submitBooking();
                else
                    ToastUtils.show("请先选择学员");
                break;
            case R.id.ayc_tv_addstudent:
                // The limit counts the labels currently shown, so five or more students blocks
                // adding another; below that, a dialog with the configured protocol is shown.
                if (studentLabels.getChildCount() >= 5) {
                    ToastUtils.show("最多只能有5个宝贝！");
                } else {
                    ToastUtils.show("添加宝贝！");
                    DialogUtils.showAttentionDialog((Context) this, YZApplication.getInstance().getProtocolVersionConfig().tjxy_protocol);
                }
                break;
        }
    }

    /**
     * 预约提交
     */
    private void submitBooking() {
        // Builds the request from the form and screen state, then posts it through the shared
        // headers2/params2 maps.
        Map<String, String> studentsMap = collectSelectedStudents();
        String phone = phoneInput.getText().toString().trim();
        // The phone is checked after trimming, so whitespace alone counts as empty and nothing is
        // sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入联系电话");
            return;
        }
        int type = bookingType;
        String remark = remarkInput.getText().toString().trim();
        // headers2 and params2 are also filled by renderStudentLabels. Clearing them first keeps
        // keys from that request out of this one.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("type", type + "");
        // A plain trial (type 0) sends an empty class_id; dance and branch IDs are always sent, so
        // both must be non-null.
        if (type == 0) {
            headers2.put("class_id", "");
        } else headers2.put("class_id", classBean.getClass_id());
        headers2.put("dance_id", dance.getDance_id());
        headers2.put("branch_id", branch.getBranch_id());
        headers2.put("phone", phone);
        headers2.put("remark", remark);
        headers2.put("student_ids", studentsMap.get("studentids"));
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        // The plain fields travel encrypted under "param" and are signed under "sign"; only these
        // two keys are posted.
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        showLoading();
        // Only a single String result leads to the success dialog. A list result, a server message
        // or a failure only clears loading, plus a toast in the last two cases.
        postRequestWithListener(ApiUrls.getInstance().addBespeakUrl, params2,
                new JsonResponseHandler(this, String.class) {
                    @Override
                    protected void onSuccess(Serializable bean) {
                        String json = (String) bean;
                        handleString(json);
                    }

                    protected void handleString(String bean) {
                        YuYueCourseActivity.this.hideLoading();
                        showBookingSuccessDialog();
                    }

                    @Override
                    protected void onSuccess(ArrayList data) {
                        YuYueCourseActivity.this.hideLoading();
                    }

                    @Override
                    protected void onMsg(String msg, String errorCode) {
                        YuYueCourseActivity.this.hideLoading();
                        ToastUtils.show(msg);
                    }

                    @Override
                    protected void onFailure(String rawData) {
                        YuYueCourseActivity.this.hideLoading();
                        ToastUtils.show(R.string.net_no);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError networkError) {
                        YuYueCourseActivity.this.hideLoading();
                        ToastUtils.show(R.string.net_no);
                    }
                });
    }

    /**
     * The dance name is inserted into the confirmation text, so dance must be non-null here as
     * well.
     */
    private void showBookingSuccessDialog() {
        //您预约的舞蹈试听,已申请成功。教育顾问会尽快与您联系。您可以到我的预约中查看预约信息。
        DialogUtils.showConfirmDialog(this,
                "您预约的" + dance.getName() + "试听，已申请成功。教育顾问会尽快与您联系。您可以到我的预约中查看预约信息。",
                "确定",
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming brings the main screen to the top and also finishes this one,
                        // so back does not return to the booking form.
                        IntentUtils.startActivityFadeFinishClearTop(YuYueCourseActivity.this, MainActivity.class, true);
                        YuYueCourseActivity.this.finish();
                    }
                });
    }

    /**
     * 组织学生数据
     */
    private Map<String, String> collectSelectedStudents() {
        // Selection is read from each label's radio button state in display order, not from
        // selectedLabelTags.
        Map<String, String> studentMap = new TreeMap<>();
        ArrayList<String> students = new ArrayList<>();
        ArrayList<String> studentid = new ArrayList<>();
        String studentid_str = "";
        String studentNames_str = "";
        LabelView lv;
        for (int i = 0; i < studentLabels.getChildCount(); i++) {
            lv = studentLabels.getLabel(i);
            // The tag is converted with toString, so each label's tag must be non-null.
            if (lv.getRadioButton().isSelected()) {
                students.add(lv.getText());
                studentid.add(lv.getTag().toString());
            }
        }
        StringBuilder studentName_Sb = new StringBuilder();
        StringBuilder studentid_Sb = new StringBuilder();
        int len = students.size();
        // Joins with commas and no trailing separator: IDs "12" and "15" give "12,15", a single ID
        // gives "15", and no selection gives an empty string.
        for (int i = 0; i < len; i++) {
            if (i < len - 1) {
                studentName_Sb.append(students.get(i)).append(",");
                studentid_Sb.append(studentid.get(i)).append(",");
            } else {
                studentName_Sb.append(students.get(i));
                studentid_Sb.append(studentid.get(i));
            }
        }
        studentNames_str = studentName_Sb.toString();
        studentid_str = studentid_Sb.toString();
        Logger.log(studentNames_str);
        Logger.log(studentid_str);
        // Both joined strings go into the map, but submitBooking only sends "studentids".
        studentMap.put("studentids", studentid_str);
        studentMap.put("studentnames", studentNames_str);
        return studentMap;
    }

    /**
     * 学生选择布局初始化
     */
    private void initStudentLabels() {
        LabelView lv;
        // Records the old tags before removeAllLabels discards the labels.
        for (int i = 0; i < studentLabels.getChildCount(); i++) {
            lv = studentLabels.getLabel(i);
            allLabelTags.add(lv.getTag());
        }
        // Both the labels and the selection are reset, so nothing selected before a resume stays
        // selected.
        studentLabels.removeAllLabels();
        selectedLabelTags.clear();
        studentLabels.setOnLabelClickListener(new ImageAutoLabelUI.OnLabelClickListener() {
            @Override
            public void onLabelClick(View label) {
                // A label whose tag is Boolean true cannot be selected; the user only gets a toast
                // and the label is left as it was.
                if (label.getTag() instanceof Boolean && (Boolean) label.getTag()) {
                    ToastUtils.show("该学员已经预约过了，请换个学员");
                    return;
                }
                // toggleItem's result picks the branch: when it returns true the label becomes
                // selected, and when it returns false it is deselected.
                boolean isCanceled = ((LabelView) label).toggleItem(label.getTag());
                if (!isCanceled) {//取消选择
                    ((LabelView) label).getRadioButton().setSelected(false);
                    if (selectedLabelTags.contains(label.getTag()))
                        selectedLabelTags.remove(label.getTag());
                    // From API 23, getColor is called with a null theme; older versions use the
                    // single-argument form. Gray means unselected and orange means selected.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((LabelView) label).setTextViewColor(getResources().getColor(R.color.black, null));
                        ((LabelView) label).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5, null));
                    } else {
                        ((LabelView) label).setTextViewColor(getResources().getColor(R.color.black));
                        ((LabelView) label).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((LabelView) label).setTextViewColor(getResources().getColor(R.color.orange, null));
                        ((LabelView) label).setItemImageBackgroundColor(getResources().getColor(R.color.orange, null));
                    } else {
                        ((LabelView) label).setTextViewColor(getResources().getColor(R.color.orange));
                        ((LabelView) label).setItemImageBackgroundColor(getResources().getColor(R.color.orange));
                    }
                    ((LabelView) label).getRadioButton().setSelected(true);
                    // The contains check keeps the list free of duplicates if the same label is
                    // reported selected twice.
                    if (!selectedLabelTags.contains(label.getTag()))
                        selectedLabelTags.add(label.getTag());
                }
            }
        });
    }

    /**
     * Posts only the token and app version, encrypted and signed like the booking request.
     */
    private void loadStudents() {
        //获取学生列表
        Map<String, String> params = new TreeMap<>();
        params.clear();
        params.put("token", YZApplication.getInstance().getToken());
        params.put("vcode", CommonUtils.getVersionName(this));
        Map<String, String> kParamsMap = new TreeMap<>();
        kParamsMap.clear();
        kParamsMap.put("param", SignUtil.encryptParams(params));
        kParamsMap.put("sign", SignUtil.buildSign(params));
        showLoading();
        // A single Student result only hides the loading indicator. A list goes on to
        // renderStudentLabels without hiding it, because a second request is still pending.
        postRequestWithListener(ApiUrls.getInstance().getStudentsUrl, kParamsMap, new JsonResponseHandler(this, Student.class) {
            @Override
            protected void onSuccess(Serializable bean) {
                Student student = (Student) bean;
                handleStudent(student);
            }

            protected void handleStudent(Student student) {
                YuYueCourseActivity.this.hideLoading();
            }

            @Override
            protected void onSuccess(ArrayList data) {
                renderStudentLabels(data);
            }

            // A server message replaces the screen with the empty view showing that message.
            @Override
            protected void onMsg(String msg, String errorCode) {
                YuYueCourseActivity.this.hideLoading();
                showMessageDialog(msg);
            }

            // Both failure paths show a toast and the retry view, whose button calls loadStudents
            // again.
            @Override
            protected void onFailure(String rawData) {
                YuYueCourseActivity.this.hideLoading();
                ToastUtils.show(R.string.net_no);
                showLoginRetry();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError networkError) {
                YuYueCourseActivity.this.hideLoading();
                ToastUtils.show(R.string.net_no);
                showLoginRetry();
            }
        });
    }

    /**
     * Asks the server which students are already booked for this dance and branch (type 0) or this
     * class (type 1), then draws one label per student. Unused IDs for the chosen type are sent as
     * empty strings.
     */
    public void renderStudentLabels(final ArrayList<Student> studentList) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        int type = bookingType;
        headers2.put("type", type + "");
        if (type == 0) {
            headers2.put("branch_id", branch.getBranch_id());
            headers2.put("dance_id", dance.getDance_id());
            headers2.put("class_id", "");
        } else {
            headers2.put("class_id", classBean.getClass_id());
            headers2.put("branch_id", "");
            headers2.put("dance_id", "");
        }
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        // Shares headers2/params2 with submitBooking and clears them first for the same reason.
        postRequestWithListener(ApiUrls.getInstance().getMyBespeakStudentsUrl, params2,
                new JsonResponseHandler(this, String.class) {

                    @Override
                    protected void onSuccess(Serializable bean) {
                        String json = (String) bean;
                        handleString(json);
                    }

                    protected void handleString(String bean) {

                    }

                    // Only a list response builds the labels; a String response does nothing, so
                    // the labels stay cleared.
                    @Override
                    protected void onSuccess(ArrayList data) {
                        YuYueCourseActivity.this.hideLoading();
                        // Labels are rebuilt from scratch on each response, so repeated loads do
                        // not duplicate students.
                        studentLabels.removeAllLabels();
                        if (studentList != null && studentList.size() > 0) {
                            Student student;
                            boolean isContains;
                            for (int i = 0; i < studentList.size(); i++) {
                                student = studentList.get(i);
                                // Marks students the server already lists. For example, students
                                // "3" and "7" with a response of ["7"] pass true for "7" and false
                                // for "3".
                                isContains = containsStudent(student.getStudent_id(), data);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    studentLabels.addSelectableLabel(student.getName(), student.getLogo(), student.getStudent_id(), isContains, getResources().getColor(R.color.gray_a5, null));
                                } else {
                                    studentLabels.addSelectableLabel(student.getName(), student.getLogo(), student.getStudent_id(), isContains, getResources().getColor(R.color.gray_a5));
                                }
                            }
                            YuYueCourseActivity.this.showContent();
                        } else {
                            ToastUtils.show(R.string.str_no_students_for_buycourse);
                            YuYueCourseActivity.this.showContent();
                        }
                        studentLabels.requestLayout();
                    }

                    @Override
                    protected void onMsg(String msg, String errorCode) {
                        YuYueCourseActivity.this.hideLoading();
                        showMessageDialog(msg);
                    }

                    @Override
                    protected void onFailure(String rawData) {
                        YuYueCourseActivity.this.hideLoading();
                        showLoginRetry();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError networkError) {
                        YuYueCourseActivity.this.hideLoading();
                        showLoginRetry();
                    }
                });
    }

    /**
     * Returns false for a null or empty list; otherwise list.contains compares with equals, so the
     * list entries must be Strings to match targetId.
     */
    public boolean containsStudent(String targetId, List<String> list) {
        if (list == null || list.size() == 0)
            return false;
        else {
            return list.contains(targetId);
        }
    }
}
