/*
 * Shows the result of a trial-lesson booking, built from the schoolroom, class and course name
 * passed as extras. onCreate binds the views first and fills them only when extras are present.
 * Tapping the success area opens MyYuYueActivity and closes this screen, while "完成" only closes
 * it.
 */
package com.gardano.yzw.baoming;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.yzw.model.Classes;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.user.MyYuYueActivity;

public class YuYueResultActivity extends BaseTitleActivity {

	private LinearLayout llsuccess;
	private TextView tvresult, tvcoursename, tvteacher, tvdidian, tvtime;
	public static final String EXTRA_SR = "sr";
	public static final String EXTRA_ITEMCLASS = "itemclasses";
	public static final String EXTRA_COURSENAME = "coursename";
	private SchoolRoom sr;
	private Classes itemclass;
	private String coursename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue_result);
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// initView must run before initData, because initData writes into the views it finds.
		initView();
		if (bundle != null) {
			sr = (SchoolRoom) bundle.getSerializable(EXTRA_SR);
			itemclass = (Classes) bundle.getSerializable(EXTRA_ITEMCLASS);
			coursename = bundle.getString(EXTRA_COURSENAME);
			initData(coursename, sr, itemclass);
		}
	}

	@Override
	protected void initView() {
		setTitle("预约结果");
		setTitleRightClick("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvresult = (TextView) findViewById(R.id.ayyr_tv_result);
		tvcoursename = (TextView) findViewById(R.id.ayyr_tv_coursename);
		tvteacher = (TextView) findViewById(R.id.ayyr_tv_teacher);
		tvdidian = (TextView) findViewById(R.id.ayyr_tv_didian);
		tvtime = (TextView) findViewById(R.id.ayyr_tv_time);
		llsuccess = (LinearLayout) findViewById(R.id.ayyr_ll_success);
		llsuccess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(MyYuYueActivity.class);
				finish();
			}
		});

	}

	private void initData(String coursename, SchoolRoom sr, Classes classes) {
		// A start_lesson value shaped "a-b-c" becomes "a年b月c日": replaceFirst handles the first
		// hyphen, replace handles the rest.
		String date = classes.getStart_lesson().replaceFirst("-", "年")
				.replace("-", "月").concat("日");
		
		// Keeps the text before the first hyphen, so "09:00-10:30" gives "09:00". With no hyphen,
		// indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		int endindex = classes.getWhen_lesson().indexOf("-");
		String time = classes.getWhen_lesson().substring(0, endindex);
	
		Log.d("datae",date + time);
		String message = "您已经成功预约" + date + time + ",\t" + sr.getName()+",\t"+coursename
				+ classes.getClass_name()+"的课程试听。\n您可以使用密码\"123456\"开启门禁。";
		tvresult.setText(message);
		tvcoursename.setText(coursename);
		tvteacher.setText(classes.getTeacher_name());
		tvdidian.setText(sr.getLocale());
		// The time view shows the same date and start time as the result sentence, separated by a
		// space.
		tvtime.setText(date + " " + time);
	}
}
