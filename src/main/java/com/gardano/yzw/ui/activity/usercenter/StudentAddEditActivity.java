/*
 * Lets the user create a new student record or edit an existing one, then uploads it with an
 * optional photo. initData chooses edit mode when the launching intent carries any extras, and
 * then initViews fills the form from the passed Student; otherwise the form starts empty. Two
 * TextWatchers clip the name and relation through limitTextWidth, a WheelDatePicker fills the
 * birthday into two TextViews, and onActivityResult takes a picked or captured photo through
 * cropping. The save button copies the form into the shared name, birthday, gender and relation
 * fields and then calls addStudent or updateStudent. Both methods sign these values and post them
 * together with photoFile.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.yzqnew.JsonResponseHandler;
import com.gardano.yzw.util.ActionSheet;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.BitmapUtil;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.YiziApplication;
import com.telratix.lib.util.DateUtil;
import com.telratix.lib.util.DensityUtils;
import com.telratix.lib.util.FileUtils;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.util.WheelDatePicker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description: 编辑或新增学生信息
 */

public class StudentAddEditActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Points at the compressed, cropped image built in onActivityResult for request 55, and is
     * sent as the upload file by both addStudent and updateStudent. It stays null when no photo
     * was cropped.
     */
    private File photoFile;
    private TextView birthTextView;
    /**
     * An off-screen TextView that holds the raw birthday string. birthTextView shows the
     * Chinese-formatted form of the same date. Saving, onSaveInstanceState and the restore in
     * initData all read or write the raw value here.
     */
    private TextView birthdayView = null;
    private EditText nameEdit, relationEdit;
    private WheelDatePicker datePicker;
    private ImageView iconView;
    /**
     * These four fields are filled from the form when the save button is tapped, and the request
     * builders read them afterwards. Because of this, addStudent and updateStudent only see
     * current values when they are called through onClick.
     */
    private String gender = null;
    private String birthday = null;
    private String name = null;
    private String relation = null;
    private RadioButton maleRadio, femaleRadio;

    /**
     * Edit mode snapshots the loaded Student's values here. onClick compares them with the current
     * form to decide whether a request is needed at all.
     */
    private String originalGender = null;
    private String originalBirthday = null;
    private String originalName = null;
    private String originalRelation = null;
    private Student student;

    /**
     * Becomes true as soon as a gallery or camera image is handed to cropping. A photo change
     * alone therefore forces an edit request even when every text field is unchanged.
     */
    private boolean photoChanged = false;

    //edit mode,other wise add  mode
    private boolean editMode = false;

    /**
     * Created lazily on the first tap of any of the three photo views, and then reused for later
     * taps.
     */
    private ActionSheet photoPicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_add);
        setTitleBarBackground(R.color.title_orange);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//默认隐藏软键盘
        // initData writes into birthTextView and birthdayView in both branches, so setupViews must
        // already have found those views before this runs.
        initData(savedInstanceState);
    }


    private void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any non-null extras bundle selects edit mode. If the bundle has no "student" entry,
            // student is null and initViews fills nothing.
            setTitleRes(R.string.str_student_edit);
            editMode = true;
            student = (Student) bundle.getSerializable("student");
            initViews();
            // A saved birthday is restored into the views after initViews copies the passed
            // Student's birthday into originalBirthday. A date picked before recreation therefore
            // still counts as a change.
            if (savedInstanceState != null && savedInstanceState.getString("stu_birthday") != null) {
                String dateStrg = savedInstanceState.getString("stu_birthday");
                birthTextView.setText(DateUtil.formatChineseDate(dateStrg));
                birthdayView.setText(dateStrg);
            }
        } else {
            editMode = false;
            setTitleRes(R.string.str_student_add);
            // In add mode the only state carried across recreation is the birthday. The name,
            // relation and gender in the form are not restored here.
            if (savedInstanceState != null) {
                originalBirthday = savedInstanceState.getString("stu_birthday");
                birthTextView.setText(DateUtil.formatChineseDate(originalBirthday));
                birthdayView.setText(originalBirthday);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests registered under the add and edit URLs, so their callbacks do
        // not act on an activity that has been destroyed.
        RequestManager.cancelRequest(ApiUrls.getInstance().addStudentUrl);
        RequestManager.cancelRequest(ApiUrls.getInstance().editStudentUrl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String dateString = birthdayView.getText().toString().trim();
        // The key is written only for a non-empty date, which is why initData checks for null
        // before it restores anything.
        if (!TextUtils.isEmpty(dateString)) {
            outState.putString("stu_birthday", dateString);
        }
    }

    @Override
    protected void setupViews() {
        Logger.logWithTag("###", "重载页面");
        // Built with the application context and never added to the layout; it only carries text
        // for the picker and the save logic.
        birthdayView = new TextView(getApplicationContext());
        iconView = (ImageView) findViewById(R.id.img_icon);
        iconView.setOnClickListener(this);
        findViewById(R.id.rl_img).setOnClickListener(this);
        findViewById(R.id.img_camera).setOnClickListener(this);
        findViewById(R.id.btn_student_ok).setOnClickListener(this);
        birthTextView = (TextView) findViewById(R.id.tv_birth);
        nameEdit = (EditText) findViewById(R.id.ed_name);
        nameEdit.addTextChangedListener(nameWatcher);
        birthTextView.setOnClickListener(this);
        relationEdit = (EditText) findViewById(R.id.ed_relation);
        relationEdit.addTextChangedListener(relationWatcher);

        maleRadio = (RadioButton) findViewById(R.id.acbc_rg_m);
        femaleRadio = (RadioButton) findViewById(R.id.acbc_rg_f);
        // Each radio listener also sets gender when the radio is unchecked. The save handler reads
        // isChecked again anyway, so the final value comes from the radios whenever one of them is
        // checked.
        maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRadioIcon(buttonView, isChecked);
                if (isChecked) {
                    gender = "M";
                } else {
                    gender = "F";
                }
            }
        });

        femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRadioIcon(buttonView, isChecked);
                if (isChecked) {
                    gender = "F";
                } else {
                    gender = "M";
                }
            }
        });
        relationEdit.setHintTextColor(getResources().getColor(R.color.yellow_hint));
        // The picker is given both TextViews so that one pick updates the formatted display and
        // the raw value that is later saved.
        datePicker = new WheelDatePicker(this, birthTextView, birthdayView);
    }

    private void updateRadioIcon(CompoundButton view, boolean isChecked) {
        Drawable rightIcon;
        if (isChecked) {
            rightIcon = getResources().getDrawable(R.drawable.ic_rb_checked_orange);
        } else {
            rightIcon = getResources().getDrawable(R.drawable.ic_rb_unchecked_gray);
        }
        // Both icons are sized to a 22dp square before setCompoundDrawables. That method uses the
        // drawable's bounds and does not measure it.
        rightIcon.setBounds(0, 0, DensityUtils.dp2px(this, 22), DensityUtils.dp2px(this, 22));
        view.setCompoundDrawables(null, null, rightIcon, null);
    }

    /**
     * Caps the name at a width of 12 as measured by limitTextWidth. onTextChanged records the
     * trimmed text, and afterTextChanged replaces the field when clipping shortened it.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        private String oldName;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //监听文本变化
            oldName = s.toString().trim();
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(oldName)) {
                String clipBoan = limitTextWidth(oldName, 12);
                if (!TextUtils.isEmpty(clipBoan) && !clipBoan.equals(oldName)) {
                    ToastUtils.showRes(R.string.str_text_limit);
                    // setText fires this watcher again. The clipped text already fits, so the
                    // second pass finds it unchanged and the watcher does not loop.
                    nameEdit.setText(clipBoan);
                    // Moves the cursor to the end of the clipped text.
                    nameEdit.setSelection(clipBoan.length());
                }
            }


        }
    };

    /**
     * The same clipping as nameWatcher, but with a width limit of 18 and its own toast message.
     */
    private TextWatcher relationWatcher = new TextWatcher() {
        private String oldRelation;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //监听文本变化
            oldRelation = s.toString().trim();
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(oldRelation)) {
                String clipBoan = limitTextWidth(oldRelation, 18);
                if (!TextUtils.isEmpty(clipBoan) && !clipBoan.equals(oldRelation)) {
                    ToastUtils.showRes(R.string.str_textR_limit);
                    relationEdit.setText(clipBoan);
                    relationEdit.setSelection(clipBoan.length());
                }
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_img:
            case R.id.img_icon:
            case R.id.img_camera:
                if (photoPicker == null) {
                    photoPicker = new ActionSheet(this);
                }
                photoPicker.show();
                break;
            case R.id.tv_birth:
                // If datePicker is null, this tap only creates the picker and the next tap shows
                // it. setupViews normally creates it beforehand.
                if (datePicker != null) {
                    datePicker.show();
                } else {
                    datePicker = new WheelDatePicker(this, birthTextView, birthdayView);
                }
                break;
            case R.id.btn_student_ok:
                //点击保存
                if (editMode) {
                    birthday = birthdayView.getText().toString().trim();
                    name = nameEdit.getText().toString().trim();
                    relation = relationEdit.getText().toString().trim();
                    if (maleRadio.isChecked()) {
                        gender = "M";
                    } else if (femaleRadio.isChecked()) {
                        gender = "F";
                    }

                    // A save with no text change and no new photo just closes the screen, with no
                    // network call.
                    if (originalName.equals(name) && originalBirthday.equals(birthday) && originalGender.equals(gender) && originalRelation.equals(relation) && !photoChanged) {
                        finish();
                    } else {
                        updateStudent(photoFile);
                    }
                } else {
                    //add mode
                    birthday = birthdayView.getText().toString().trim();
                    name = nameEdit.getText().toString().trim();
                    relation = relationEdit.getText().toString().trim();
                    if (maleRadio.isChecked()) {
                        gender = "M";
                    } else if (femaleRadio.isChecked()) {
                        gender = "F";
                    }

                    // Add mode requires a name, a gender and a birthday, checked in that order. It
                    // stops at the first missing one with its own toast.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show(getResources().getString(R.string.str_p_name));
                        return;
                    }

                    if (TextUtils.isEmpty(gender)) {
                        ToastUtils.show(getResources().getString(R.string.str_p_sex));
                        return;
                    }

                    if (TextUtils.isEmpty(birthday)) {
                        ToastUtils.show(getResources().getString(R.string.str_p_bir));
                        return;
                    }
                    // The add request runs with photoFile even when no photo was chosen; in that
                    // case the file is null.
                    addStudent(photoFile);
                }
            // The save case has no break and continues into default, which only breaks.
            default:
                break;
        }
    }

    /**
     * to fulfill the student's info
     */
    private void initViews() {

        // With a null student nothing is filled and the original* snapshot fields stay null.
        // photoChanged is still reset below.
        if (student != null) {
            originalName = student.getName();
            nameEdit.setText(originalName);
            originalBirthday = student.getBirthday();
            birthTextView.setText(DateUtil.formatChineseDate(originalBirthday));
            // The raw date is mirrored into birthdayView so that an unchanged birthday equals
            // originalBirthday when Save is tapped.
            birthdayView.setText(originalBirthday);
            if ("" != student.getLogo() && !student.getLogo().isEmpty()) {
                ImageLoader.displayImage(this, iconView, student.getLogo(), R.drawable.ic_icon_default);
            } else {
                iconView.setImageResource(R.drawable.ic_icon_default);
            }
            // A gender other than F or M, compared case-insensitively, checks no radio and leaves
            // originalGender unset.
            if (student.getGender().equalsIgnoreCase("F")) {
                femaleRadio.setChecked(true);
                originalGender = "F";
            } else if (student.getGender().equalsIgnoreCase("M")) {
                maleRadio.setChecked(true);
                originalGender = "M";
            }

            originalRelation = student.getRelation();
            // The field is given the trimmed relation but originalRelation keeps the untrimmed
            // value. A relation stored with surrounding spaces therefore compares as changed on
            // save.
            relationEdit.setText(originalRelation.trim());
        }
        photoChanged = false;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //（2）从相册获取照片
        if ((resultCode == RESULT_OK) && (requestCode == 11)) {
            Uri uri = data.getData();
            if (uri == null) {
                ToastUtils.show(getResources().getString(R.string.str_getphoto_fail));
            } else {
                CommonUtils.cropImage(this, uri, 1, 1, 55);
                photoChanged = true;
            }
        }

        //（3）CROP-裁剪图片
        if ((resultCode == RESULT_OK) && (requestCode == 55)) {
            // The crop result is read from a fixed path, croptemp.jpg in the myPhoto folder under
            // the cache directory. compressIcon returns the path of the compressed copy.
            String cTemp = YiziApplication.getInstance().getCacheDirPath() + "/myPhoto/croptemp.jpg";
            String newPath = BitmapUtil.compressIcon(this, cTemp);

            Bitmap bm = BitmapUtil.decodeSampledFile(newPath);
            BitmapUtil.saveCropTemp(bm);
            Logger.log("bitmp size width" + bm.getWidth() + " height: " + bm.getHeight());
            Logger.log("bitmp size getByteCount" + bm.getByteCount());
            iconView.setImageBitmap(bm);
            // From here on, the next add or edit request uploads this compressed file.
            photoFile = new File(newPath);
            photoChanged = true;

        }
        //（1）从相机获取照片
        if (resultCode == RESULT_OK && requestCode == 10) {
            // The camera writes to the fixed temp.jpg path under the same myPhoto cache folder,
            // and this branch crops that file.
            Uri uri1 = Uri.fromFile(FileUtils.getFile(YiziApplication.getInstance().getCacheDirPath() + "/myPhoto/temp.jpg", -1));
            CommonUtils.cropImage(this, uri1, 1, 1, 55);
            photoChanged = true;
        }
    }

    /**
     * update student's info
     *
     * @param file
     */
    private void updateStudent(File file) {
        if (!YZApplication.getInstance().isNetworkAvailable(this)) {
            ToastUtils.showRes(R.string.net_no);
            return;
        }
        // A TreeMap keeps its keys sorted, so SignUtil receives them as birthday, gender, name,
        // relation, student_id, token, vcode. The same map feeds both the encrypted payload and
        // the signature.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("token", YZApplication.getInstance().getToken());
        // A null student is sent as student_id "0".
        params.put("student_id", student != null ? student.getStudent_id() : "0");
        params.put("name", name);
        params.put("birthday", birthday);
        params.put("gender", gender);
        params.put("relation", relation);
        params.put("vcode", CommonUtils.getVersionName(this));
        // params2 is shared request state that is cleared before each use. It carries only the
        // encrypted "param" and the "sign", never the plain fields.
        params2.clear();
        params2.put("param", SignUtil.encryptParams(params));
        params2.put("sign", SignUtil.buildSign(params));
        // Every callback below calls hideLoading, so each outcome dismisses the indicator shown
        // here.
        showLoading();
        postFileRequest(ApiUrls.getInstance().editStudentUrl, params2, file,
                new JsonResponseHandler<Student>(this, Student.class) {
                    @Override
                    protected void onSuccess(Student st) {
                        StudentAddEditActivity.this.hideLoading();
                        StudentAddEditActivity.this.finish();
                        ToastUtils.show("修改成功");
                    }

                    @Override
                    protected void onListSuccess(ArrayList<Student> list) {

                    }

                    @Override
                    protected void onError(String msg, String code) {
                        ToastUtils.show(msg);
                        StudentAddEditActivity.this.hideLoading();
                        // Code "115" opens the forced-logout dialog. Code "201" resets the change
                        // snapshot from student through restoreFromStudent. Any other code only
                        // shows the server message.
                        if (TextUtils.equals("115", code)) {
                            DialogUtils.showForceLogoutDialog(StudentAddEditActivity.this);
                        } else if (TextUtils.equals("201", code)) {
                            restoreFromStudent();
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.show("修改失败");
                        StudentAddEditActivity.this.hideLoading();
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showRes(R.string.net_no);
                        StudentAddEditActivity.this.hideLoading();
                    }
                });
    }

    /**
     * add a student's info
     *
     * @param file
     */
    private void addStudent(File file) {
        if (!YZApplication.getInstance().isNetworkAvailable(this)) {
            ToastUtils.showRes(R.string.net_no);
            return;
        }
        // The keys match updateStudent except that there is no student_id. Sorted, they are
        // birthday, gender, name, relation, token, vcode.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("token", YZApplication.getInstance().getToken());
        params.put("name", name);
        params.put("birthday", birthday);
        params.put("gender", gender);
        params.put("relation", relation);
        params.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(params));
        params2.put("sign", SignUtil.buildSign(params));
        showLoading();
        postFileRequest(ApiUrls.getInstance().addStudentUrl, params2, file,
                new JsonResponseHandler<Student>(this, Student.class) {
                    @Override
                    protected void onSuccess(Student supportNewsEntity) {
                        StudentAddEditActivity.this.hideLoading();
                        StudentAddEditActivity.this.finish();
                        ToastUtils.show("添加成功");
                    }

                    @Override
                    protected void onListSuccess(ArrayList<Student> list) {
                    }

                    @Override
                    protected void onError(String msg, String code) {
                        ToastUtils.show(msg);
                        StudentAddEditActivity.this.hideLoading();
                        // Only code "115" is handled specially here; the server message is shown
                        // for every coded error.
                        if (TextUtils.equals("115", code)) {
                            DialogUtils.showForceLogoutDialog(StudentAddEditActivity.this);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.show("添加失败");
                        StudentAddEditActivity.this.hideLoading();
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showRes(R.string.net_no);
                        StudentAddEditActivity.this.hideLoading();
                    }
                });
    }

    /**
     * 字数限制
     *
     * @param text
     * @param maxLen
     * @return
     */
    private String limitTextWidth(String text, int maxLen) {
        // Counts width per UTF-16 char. A char whose UTF-8 form has 3 bytes, as most CJK
        // characters do, adds 2, and every other char adds 1. It returns the prefix before the
        // first char that pushes the count past maxLen, or the whole text if it fits. For maxLen
        // 12: seven CJK chars reach 14 at the seventh, so the first six are returned. Thirteen
        // ASCII letters reach 13, so the first twelve are returned.
        int len = text.length();
        int counter = 0;
        for (int i = 0; i < len; i++) {
            String temp = text.substring(i, i + 1);
            try {
                byte[] unicode = temp.getBytes("utf-8");
                if (unicode.length == 3) {
                    counter += 2;
                } else {
                    counter += 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The check runs after the current char is counted, so a char that would overflow is
            // cut off along with everything after it.
            if (counter > maxLen) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    // 按原学生信息恢复用于判断是否修改的原始值

    private void restoreFromStudent() {
        // Resets the name, birthday and gender snapshot from the loaded Student and clears
        // photoChanged. The next save compares against the server's last known values, not against
        // what was just rejected.
        if (student != null) {
            originalName = student.getName();
            originalBirthday = student.getBirthday();
            originalGender = student.getGender();
        }
        photoChanged = false;
    }
}
