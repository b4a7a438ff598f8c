/*
 * Course home screen with teacher, time and price tabs over a NoScrollViewPaper. onCreate takes
 * the course id, branch, dance and course type from the intent on a fresh start, or from the saved
 * bundle after recreation. It sets the title, and initViews builds the fragment list, passing
 * those values into a ClassesByTimeFragment. setupViews sizes a cursor to one third of the screen
 * width. While a page scrolls, the pager listener moves the cursor's left margin and recolours the
 * tabs to match the current page.
 */
package com.gardano.yzw.ui.activity.dances;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.ui.fragment.FragmentListAdapter;
import com.gardano.yzw.ui.fragment.branch.ClassesByTimeFragment;
import com.telratix.lib.widget.NoScrollViewPaper;

import java.util.ArrayList;

/**
 * 班课首页
 */

public class ClassesHomeActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private String courseId = "";

	private Branch branch;
	private Dance dance;
	NoScrollViewPaper viewPager;
	TextView tabTeacher, tabTime, tabPrice;
	ImageView cursor;
	private ArrayList<Fragment> fragments;
	/**
	 * Page index that decides which tab label is orange: 0 teacher, 1 time, 2 price.
	 */
	private int currentPage = 0;
	private int cursorOffset = 0;
	/**
	 * One third of the screen width in pixels, set in setupViews.
	 */
	private int tabWidth;
	/**
	 * Read after initCursor, so it is the params object initCursor installed.
	 */
	private LinearLayout.LayoutParams cursorParams;
	private String courseType;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classhome);
		setTitleBarBackground(R.color.title_blue_darklight);
		// Saved state wins over the intent so values survive recreation; the keys match those
		// written in onSaveInstanceState.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				courseId = bundle.getString("courseid");
				branch = (Branch) bundle.getSerializable("branchbean");
				dance = (Dance) bundle.getSerializable("dancebean");
				courseType = bundle.getString("course_type");
			}
		} else {
			// Activity被系统回收后的数据恢复
			courseId = savedInstanceState.getString("courseid");
			branch = (Branch) savedInstanceState.getSerializable("branchbean");
			dance = (Dance) savedInstanceState.getSerializable("dancebean");
			courseType = savedInstanceState.getString("course_type");
		}
		// Falls back to a fixed title string when there is no dance or it has no course name.
		if (dance != null && dance.getCourse_name() != null)
			setTitleText(dance.getCourse_name());
		else
			setTitleRes(R.string.str_wudaoxuanke);

		// Must run after the fields are filled, because the fragment is built with them.
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must stay the same as the ones onCreate reads back.
		outState.putString("courseid", courseId);
		outState.putSerializable("branchbean", branch);
		outState.putSerializable("dancebean", dance);
		outState.putString("course_type", courseType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tab-to-page mapping: price 2, time 1, teacher 0.
		case R.id.ach_tv_by_price:
			viewPager.setCurrentItem(2, true);
			break;
		case R.id.ach_tv_by_time:
			viewPager.setCurrentItem(1, true);
			break;
		case R.id.ach_tv_by_teacher:
			viewPager.setCurrentItem(0, true);
			break;

		}

	}

	@Override
	protected void setupViews() {
		super.setupViews();
		tabTeacher = (TextView) findViewById(R.id.ach_tv_by_teacher);
		tabTime = (TextView) findViewById(R.id.ach_tv_by_time);
		tabPrice = (TextView) findViewById(R.id.ach_tv_by_price);
		cursor = (ImageView) findViewById(R.id.ach_iv_cursor);
		tabTeacher.setOnClickListener(this);
		tabTime.setOnClickListener(this);
		tabPrice.setOnClickListener(this);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// For example, a 1080-pixel-wide screen gives tabWidth 360.
		tabWidth = outMetrics.widthPixels / 3;

		// initCursor replaces the cursor's layout params, so cursorParams is read only afterwards;
		// reading it first would keep the old object.
		initCursor();
		cursorParams = (LinearLayout.LayoutParams) cursor.getLayoutParams();
	}

	private void initViews() {

		fragments = new ArrayList<Fragment>();
		fragments.add(new ClassesByTimeFragment(branch, courseId,
				dance, courseType));

		viewPager = (NoScrollViewPaper) findViewById(R.id.ach_vp);
		viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(),
				fragments));
		// Opens on page 1, the time tab.
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The gap that centres the cursor in its tab, divided by 3. With the cursor width
				// set to tabWidth in initCursor, (360 - 360) / 3 = 0.
				cursorOffset = (tabWidth - cursor.getLayoutParams().width) / 3;
				if (position == 0) {
					// The cursor moves one third as far as the page scrolls. On page 1 with
					// tabWidth 360, scrolling 540 px gives 360 + 0 + 180 = 540. Other positions
					// leave the margin unchanged.
					cursorParams.leftMargin = cursorOffset + positionOffsetPixels / 3;
				} else if (position == 1) {
					cursorParams.leftMargin = tabWidth + cursorOffset + positionOffsetPixels
							/ 3;
				}

				cursor.setLayoutParams(cursorParams);

				// The selected tab follows the scroll callback, not onPageSelected.
				currentPage = position;
				updateTabSelection();
			}

			@Override
			public void onPageSelected(int position) {
			}

		});

	}

	private void initCursor() {
		// Copies the cursor's current params with zero margins and sets the width to tabWidth, so
		// tabWidth must be computed before this runs.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				cursor.getLayoutParams());
		margin.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
		layoutParams.width = tabWidth;
		cursor.setLayoutParams(layoutParams);
	}

	private void updateTabSelection() {
		resetTabColors();
		if (currentPage == 0) {
			tabTeacher.setTextColor(getColorCompat(R.color.orange));
		} else if (currentPage == 1) {
			tabTime.setTextColor(getColorCompat(R.color.orange));
		} else if (currentPage == 2) {
			tabPrice.setTextColor(getColorCompat(R.color.orange));
		}
	}

	private void resetTabColors() {
		// -1 is 0xFFFFFFFF, opaque white as an ARGB colour.
		tabTeacher.setTextColor(-1);
		tabPrice.setTextColor(-1);
		tabTime.setTextColor(-1);
	}

	/**
	 * 获取一个兼容的颜色
	 */
	@TargetApi(23)
	private int getColorCompat(int id) {
		// API 23 and above take a theme argument, here null; older levels use the single-argument
		// getColor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return getResources().getColor(id, null);
		else
			return getResources().getColor(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
