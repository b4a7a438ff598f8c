/*
 * Success screen shown after a course purchase or renewal. Its back button and right title area
 * are hidden, and the back key is held in onKeyDown, so the OK button is how the user leaves.
 * courseType selects the texts: "1001" is renewal and shows the renewed lesson count, "1" hides
 * the location and start rows, and other types show a first-lesson date when one was passed. The
 * OK button goes to a different screen depending on fromPage first and then on courseType.
 */
package com.gardano.yzw.ui.activity.dances;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.ClassDetailForPaymentBean;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.usercenter.MyCollectionActivity;
import com.gardano.yzw.ui.activity.usercenter.MyCourseHomeActivity;
import com.gardano.yzw.ui.activity.usercenter.MyWalletActivity;
import com.gardano.yzw.util.IntentUtils;

public class CourseBuySuccessActivity extends BaseTitleActivity {

	/**
	 * Code string from the "coursee_type" extra; "1001", "1" and "3" get special handling.
	 */
	private String courseType = "0";
	private ClassDetailForPaymentBean classDetail;
	private TextView branchLocaleText, introText;
	private TextView courseNameText;
	private TextView startLessonText;
	private TextView studentsText;
	private String fromPage,startDate;
	/**
	 * Shown in the start-lesson row on a renewal.
	 */
	private int renewLessonCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursebuysuccess);
		setTitleBarBackground(R.color.title_blue_darklight);
		setTitleRes(R.string.str_buy_success);
		hideBackButton();
		hideRightContainer();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			classDetail = (ClassDetailForPaymentBean) bundle
					.getSerializable("classes");
			// Senders must use these extra keys exactly as spelled.
			courseType = bundle.getString("coursee_type", "0");
			renewLessonCount = bundle.getInt("coursee__xufei_buynum", 0);
			fromPage = bundle.getString("FORM_PAGE", "nof_from_page");
			startDate=bundle.getString("order_class_start_date","");
		}
		if (TextUtils.equals(courseType, "1001")) {
			// 1001 续费成功页:
			setTitleRes(R.string.str_xufei_success);
		} else {
			setTitleRes(R.string.str_buy_success);
			
			
		}
		// Without the classes extra the text views keep their layout contents.
		if (classDetail != null) {
			initViews();
		}

	}

	private void initViews() {
		String buySuccessIntro = "恭喜您，您已经成功购买:\n"
				+ classDetail.getBranch_name() + "\n"+classDetail.getCourse_title();
		introText.setText(buySuccessIntro);
		courseNameText.setText(classDetail.getCourse_name());
		// For types "3", "1001" and "1" the count is converted with + "" before setText; other
		// types pass getStudents() as it is.
		if (TextUtils.equals(courseType, "3") || TextUtils.equals(courseType, "1001")) {
			studentsText.setText(classDetail.getStudents() + "");
		} else if(TextUtils.equals(courseType, "1")) {
			studentsText.setText(classDetail.getStudents() + "");
		}else
			studentsText.setText(classDetail.getStudents());
		// The locale row is shown with the phone and a closing parenthesis only when a locale is
		// present; otherwise it is blank.
		if (classDetail.getLocale() != null && !"".equals(classDetail.getLocale())) {
            String branchLocale = classDetail.getLocale() + ""+ classDetail.getPhone() + ")";
            branchLocaleText.setText(branchLocale);
        }else
            branchLocaleText.setText("");
		
		// Default text; the branches below may replace or hide it.
		startLessonText.setText(classDetail.getStart_lesson());
		// 团练 隐藏上课地址
		if (TextUtils.equals(courseType, "1")) {
			branchLocaleText.setVisibility(View.GONE);
			startLessonText.setVisibility(View.GONE);
		} else if (TextUtils.equals(courseType, "1001")){
			// A renewal replaces the purchase intro and shows the renewed lesson count in the
			// start-lesson row.
			String buyaRenewSucces = "恭喜您，您已经成功续费:\n"
					+ classDetail.getBranch_name() + "\n"+classDetail.getCourse_title();
			introText.setText(buyaRenewSucces);
			startLessonText.setText(renewLessonCount + "");
			branchLocaleText.setVisibility(View.VISIBLE);
			startLessonText.setVisibility(View.VISIBLE);
		}else{
			branchLocaleText.setVisibility(View.VISIBLE);
			// The first-lesson line is shown only when the order passed a start date.
			if (TextUtils.isEmpty(startDate)) {
				startLessonText.setVisibility(View.GONE);
			} else {
				startLessonText.setVisibility(View.VISIBLE);
				startLessonText.setText("首次上课日期：" + startDate);
			}
		}
	}

	@Override
	protected void setupViews() {
		introText = (TextView) findViewById(R.id.acbs_tv_intro);
		courseNameText = (TextView) findViewById(R.id.acbs_tv_coursename);
		branchLocaleText = (TextView) findViewById(R.id.acbs_tv_branchlocal);
		startLessonText = (TextView) findViewById(R.id.acbs_tv_startlesson);
		studentsText = (TextView) findViewById(R.id.acbs_tv_students);

		findViewById(R.id.acbs_btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// fromPage is tested before courseType, so a renewal opened from "FORM_PAGE" or
				// "3" still returns to that page.
				if(fromPage.equals("FORM_PAGE")){
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
					finish();
					Bundle bundle = new Bundle();
					bundle.putString("pageType", fromPage);
					IntentUtils.startActivitySlideRightWithBundle(
							CourseBuySuccessActivity.this,
							MyCollectionActivity.class, bundle);
				}else if(fromPage.equals("3")){
					Bundle bundle = new Bundle();
					bundle.putString("pageType", "3");
					IntentUtils.startActivityFadeFinishClearTopWithBundle(
							CourseBuySuccessActivity.this,
							MyWalletActivity.class, bundle, true);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
					finish();
				}else if (TextUtils.equals(courseType, "1001")) {
					// 续费成功后界面回到：我的课程
					Intent intent = new Intent(CourseBuySuccessActivity.this,MyCourseHomeActivity.class);
					// CLEAR_TOP closes the activities above an existing MyCourseHomeActivity, so
					// the purchase screens drop out of the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
					finish();
				}else{
					// 购买课程成功,返回首页
					Intent intent = new Intent(CourseBuySuccessActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
					finish();
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super.onKeyDown skips Activity's own back-key handling
		// here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
