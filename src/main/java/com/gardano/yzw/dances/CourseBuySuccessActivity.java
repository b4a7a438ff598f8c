/*
 * Shows a confirmation screen after a class is bought. The screen is filled from a ClassesCourse
 * and a string of student names passed as Intent extras. initView binds the text views and the OK
 * button; onCreate reads the extras and, when the class is present, initData writes the summary.
 * The back key is swallowed, so the OK button, which returns to MainActivity, is the way out.
 */
package com.gardano.yzw.dances;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.R;
import com.gardano.yzw.dances.util.Lessons;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;

import java.util.List;

/**
 * 课程购买成功
 *
 */
public class CourseBuySuccessActivity extends YZBaseTitleActivity {
	/**
	 * Keys callers must use when putting the ClassesCourse and the student names into the Intent.
	 */
	public static final String EXTRA_CLASSES = "classes";
	public static final String EXTRA_STUDENTS = "studentnames";

	private TextView mtvIntro;
	private TextView mtvCourseName;
	private TextView mtvKeshi;
	private TextView mtvPuplisNum;
	private TextView mtvLocal;
	private TextView mtvStartLesson;
	private TextView mtvWhenLesson;
	private TextView mtvStudentAge;
	private TextView mtvStudentsName;
	private TextView mtvTeacherName;
	private ClassesCourse mClasses;
	private String mstudentnames;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursebuysuccess);
		setTitle("购买成功");
		hideActionbarLeft();
		hideActionbarRight();
		Intent intent = getIntent();
		mClasses = (ClassesCourse) intent.getExtras().getSerializable(EXTRA_CLASSES);
		mstudentnames = intent.getExtras().getString(EXTRA_STUDENTS);
		// Without a class, the views keep their layout text; initData also needs every view field
		// set by initView.
		if (mClasses != null) {
			initData();
		}
	}

	private void initData() {
		// Clearing first lets the two appends build the text from scratch: a 25 dip first part,
		// then a colored part naming the course and class. For example, course Jazz and class A
		// give Jazz的A课程.
		mtvIntro.setText("");
		SpannableString spanText = new SpannableString("您已经成功购买");
		spanText.setSpan(new AbsoluteSizeSpan(25, true), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mtvIntro.append(spanText);
		spanText = new SpannableString(mClasses.getCourse_name() + "的" + mClasses.getClass_name() + "课程");
		spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_classes)), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		mtvIntro.append(spanText);
		mtvCourseName.setText("课程:" + mClasses.getCourse_name());
		mtvTeacherName.setText("老师:" + mClasses.getTeacher_name());
		mtvLocal.setText("上课地点:" + mClasses.getLocale());
		// A null field prints as the word null here, since string concatenation turns null into
		// that text.
		mtvKeshi.setText("课时:" + mClasses.getLesson_num() + "(每课时" + mClasses.getLesson_time() + "分钟)");
		mtvPuplisNum.setText("班级人数:" + mClasses.getPupils_num() + "人");

		StringBuffer sb = new StringBuffer();
		List<Lessons> listLessons = mClasses.getLessons();
		if (listLessons != null) {
			// Each lesson becomes its week plus its time. Every lesson but the last is followed by
			// a newline and seven tabs, so two lessons give Mon 19:00, a new line indented by
			// seven tabs, then Wed 19:00.
			for (int i = 0; i < listLessons.size(); i++) {
				Lessons l = listLessons.get(i);
				if (i < listLessons.size() - 1) {
					sb.append(l.getWeek() + " " + l.getWhen_lesson());
					sb.append("\n\t\t\t\t\t\t\t");
				} else {
					sb.append(l.getWeek() + " " + l.getWhen_lesson());
				}
			}
		}
		mtvStartLesson.setText("上课时间：" + sb.toString());
		mtvWhenLesson.setText("开课日期:" + mClasses.getStart_lesson());
		// The age line is hidden whenever the summary is filled.
		mtvStudentAge.setVisibility(View.GONE);
		mtvStudentsName.setText("上课学员：" + mstudentnames);
	}

	@Override
	protected void initView() {
		mtvIntro = (TextView) findViewById(R.id.acbs_tv_intro);
		mtvCourseName = (TextView) findViewById(R.id.acbs_tv_coursename);
		mtvKeshi = (TextView) findViewById(R.id.acbs_tv_keshi);
		mtvPuplisNum = (TextView) findViewById(R.id.acbs_tv_puplis_num);
		mtvLocal = (TextView) findViewById(R.id.acbs_tv_branchlocal);
		mtvStartLesson = (TextView) findViewById(R.id.acbs_tv_startlesson);
		mtvWhenLesson = (TextView) findViewById(R.id.acbs_tv_when);
		mtvStudentAge = (TextView) findViewById(R.id.acbs_tv_age);
		mtvStudentsName = (TextView) findViewById(R.id.acbs_tv_students);
		mtvTeacherName = (TextView) findViewById(R.id.acbs_tv_teachername);
		findViewById(R.id.acbs_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseBuySuccessActivity.this, MainActivity.class);
				// CLEAR_TOP closes any activities above an existing MainActivity in the task
				// before it is shown.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the default back handling from starting, so
		// the back key does nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
