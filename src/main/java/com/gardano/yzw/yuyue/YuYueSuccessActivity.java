/*
 * Confirmation screen shown after a booking. It reads the session, branch, student names and dance
 * name from the extras and writes them into its text views. The OK button returns to MainActivity
 * and closes this screen, and the back key is blocked, so that button is the way out.
 */
package com.gardano.yzw.yuyue;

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
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.YuYueNew;

public class YuYueSuccessActivity extends YZBaseTitleActivity {
	// 成功界面
	private TextView mtvIntro;
	private TextView mtvRoom;
	private TextView mtvTime;
	private TextView mtvPuplisNum;
	private TextView mtvStudentsName;
	private YuYueNew miYuyue;
	private Branch miBranch;
	private String miStudentNames = "";
	private String miDanceName = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyuesuccess);
		setTitle("预约成功");
		hideActionbarLeft();
		hideActionbarRight();
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			miYuyue = (YuYueNew) b.getSerializable("yuyue_info");
			miBranch = (Branch) b.getSerializable("branch_info");
			miStudentNames = b.getString("studentsname");
			miDanceName = b.getString("dancename");
			// initData dereferences both objects. If either is missing, the views keep their
			// layout text.
			if (miYuyue != null && miBranch != null) {
				initData();
			}
		}
	}

	private void initData() {
		// Clears the intro first so the two appended spans form the whole text: the first sized 16
		// dp, the second in the class colour.
		mtvIntro.setText("");
		
		SpannableString spanText = new SpannableString("您已经成功预约");
		spanText.setSpan(new AbsoluteSizeSpan(16, true), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mtvIntro.append(spanText);

		SpannableString spanText1 = new SpannableString(miBranch.getName() + "的" + miDanceName + "课程");
		spanText1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_classes)), 0,
				spanText1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mtvIntro.append(spanText1);
		mtvRoom.setText("上课地点:" + miYuyue.getClassroom_name());
		mtvTime.setText("时间:" + miYuyue.getStart_lesson() + " " + miYuyue.getWeek() + " " + miYuyue.getWhen_lesson());
		// The pupil count arrives already raised by the number of children just booked.
		mtvPuplisNum.setText("预约人数:" + miYuyue.getPupils_num() + "/" + miYuyue.getPupils_max() + "人");
		mtvStudentsName.setText("上课学员：" + miStudentNames);
	}

	@Override
	protected void initView() {
		mtvIntro = (TextView) findViewById(R.id.ays_tv_intro);
		mtvPuplisNum = (TextView) findViewById(R.id.ays_tv_puplis);
		mtvRoom = (TextView) findViewById(R.id.ays_tv_room);
		mtvTime = (TextView) findViewById(R.id.ays_tv_time);
		mtvStudentsName = (TextView) findViewById(R.id.ays_tv_students);
		findViewById(R.id.ays_btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YuYueSuccessActivity.this, MainActivity.class);
				// CLEAR_TOP removes the activities above an existing MainActivity in the task, so
				// the booking screens do not stay on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回按键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
