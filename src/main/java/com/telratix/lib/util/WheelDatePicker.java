/*
 * Bottom dialog with year, month and day wheels for picking a date no later than today; the result
 * is written into two TextViews. show builds a fresh view with the wheels set to today. Whenever a
 * scroll ends, the day wheel is resized for the chosen month, and a date that is not in the future
 * is stored in selectedDate. It is formatted by targetView's tag: 1001 means the Chinese pattern
 * and anything else the dashed one. Submit writes a Chinese rendering into targetView and the
 * stored string into displayView, then dismisses and clears selectedDate.
 */
package com.telratix.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telratix.lib.AppResources.IdRes;
import com.telratix.lib.AppResources.LayoutRes;
import com.telratix.lib.AppResources.StyleRes;
import com.telratix.lib.wheelview.NumericWheelAdapter;
import com.telratix.lib.wheelview.OnWheelChangedListener;
import com.telratix.lib.wheelview.WheelView;

import java.util.Calendar;

/**
 * 
 * 底部弹出年月日日期选择器工具类
 */
public class WheelDatePicker implements View.OnClickListener {
	/** 日期选择 */
	private WheelView yearWheel, monthWheel, dayWheel;
	/** 取消按钮，提交按钮 */
	private TextView cancelButton, submitButton;
	/** 显示日期选择器的控件 */
	private TextView targetView;
	/** 与targetView 一致 用作显示传递数据 */
	private TextView displayView;
	/** 上下文环境 */
	public Context context;
	/** 界面加载器 */
	private LayoutInflater inflater;
	/** 选择好的日期 */
	private String selectedDate;
	/** 是否退出 */
	private boolean dismissed = false;
	/** Dialog */
	private Dialog dialog;

	/**
	 * 
	 * 带参构造器,初始化 WheelDatePicker
	 * 
	 * @param context
	 * @param targetView
	 * @param displayView
	 */
	public WheelDatePicker(Context context, TextView targetView, TextView displayView) {
		this.context = context;
		this.targetView = targetView;
		this.displayView = displayView;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog = new Dialog(this.context, StyleRes.Dialog_Theme_WheelView);
	}

	/**
	 * 设置控件显示（今天的日期）
	 */
	public void setToday(TextView view) {
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);

		String str = "";
		// A missing tag counts as 0 and takes the default case. A tag whose text is not an integer
		// throws NumberFormatException.
		switch (Integer.parseInt(view.getTag() == null ? "0" : view.getTag().toString())) {
		case 1001:// 中文格式（yyyy年MM月dd日）
			str = String.valueOf(curYear) + "年"
					+ (curMonth < 10 ? "0" + curMonth : curMonth) + "月"
					+ (curDay < 10 ? "0" + curDay : curDay) + "日";
			break;

		default: // 标准格式（yyyy-mm-dd） 默认标准格式
			// Month and day below 10 get a leading zero, e.g. month 3 becomes 03.
			str = String.valueOf(curYear) + "-"
					+ (curMonth < 10 ? "0" + curMonth : curMonth) + "-"
					+ (curDay < 10 ? "0" + curDay : curDay);
			break;
		}

		if (view != null) {
			// The passed view gets the Chinese rendering, while the displayView field receives str
			// whichever view was passed.
			view.setText(DateUtil.formatChineseDate(str));
			displayView.setText(str);
		}
	}

	/**
	 * 启动选择器
	 */
	public void show() {
		// Does nothing while the dialog is already showing. Otherwise a new layout is inflated, so
		// the wheels reopen on today.
		if (!dialog.isShowing()) {
			View layout = createView(inflater);
			layout.setMinimumWidth(10000);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.x = 0;
			params.y = -1000;
			params.gravity = Gravity.BOTTOM;
			dialog.onWindowAttributesChanged(params);
			// A touch outside closes the dialog without writing any date.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(layout);
			dialog.show();
		}
	}

	/**
	 * 关闭选择器
	 */
	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 创建选择日期View
	 * 
	 * @param inflater
	 */
	private View createView(LayoutInflater inflater) {
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);

		View view = inflater.inflate(LayoutRes.dialog_bottom_wheelview, null);
		/** 取消按钮，提交按钮 */
		cancelButton = (TextView) view.findViewById(IdRes.dbwv_tv_cancle);
		submitButton = (TextView) view.findViewById(IdRes.dbwv_tv_submit);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		yearWheel = (WheelView) view.findViewById(IdRes.dbwv_wv_year);
		// Year index i maps to 1950 + i. That is why setCurrentItem below subtracts 1950 and the
		// scroll listener adds it back.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				context, 1950, curYear);
		numericWheelAdapter1.setLabel("年");
		yearWheel.setViewAdapter(numericWheelAdapter1);
		yearWheel.setCyclic(true);
		yearWheel.addScrollingListener(wheelListener);

		monthWheel = (WheelView) view.findViewById(IdRes.dbwv_wv_month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				context, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		monthWheel.setViewAdapter(numericWheelAdapter2);
		monthWheel.setCyclic(true);
		monthWheel.addScrollingListener(wheelListener);

		dayWheel = (WheelView) view.findViewById(IdRes.dbwv_wv_day);
		// Sizes the day wheel for today's month before its current item is set below.
		updateDayWheel(curYear, curMonth);
		dayWheel.setCyclic(true);
		dayWheel.addScrollingListener(wheelListener);

		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);
		// Values map to indices by offset, e.g. month 3 selects index 2 and day 7 selects index 6.
		yearWheel.setCurrentItem(curYear - 1950);
		monthWheel.setCurrentItem(curMonth - 1);
		dayWheel.setCurrentItem(curDay - 1);

		return view;
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.dbwv_tv_cancle) {
			dismiss();
		} else if (v.getId() == IdRes.dbwv_tv_submit) {
			// When nothing has been chosen (null or empty), today's date in dashed form is used
			// instead.
			if (TextUtils.isEmpty(getSelectedDate())) {
				Calendar calendar = Calendar.getInstance();
				int curYear = calendar.get(Calendar.YEAR);
				int curMonth = calendar.get(Calendar.MONTH) + 1;
				int curDay = calendar.get(Calendar.DAY_OF_MONTH);
				String sd = curYear + "-"
						+ (curMonth < 10 ? "0" + curMonth : curMonth) + "-"
						+ (curDay < 10 ? "0" + curDay : curDay);
				setSelectedDate(sd);
			}
			targetView.setText(DateUtil.formatChineseDate(getSelectedDate()));
			displayView.setText(getSelectedDate());
			
			dismiss();
			// Cleared so that a later submit without scrolling falls back to today's date.
			setSelectedDate("");
		}
	}

	/**
	 * 选择器滚动监听
	 */
	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			int year = yearWheel.getCurrentItem() + 1950;
			int month = monthWheel.getCurrentItem() + 1;
			// Rebuilds the day wheel for the new year and month. For example, year index 0 and
			// month index 1 give 1950 and February; 1950 % 4 is 2, so the wheel shows 28 days.
			updateDayWheel(year, month);
			// Only a date not after today is stored. Otherwise checkDate has already shown a toast
			// and reset the views, and selectedDate keeps its earlier value.
			if(checkDate(year, month, dayWheel.getCurrentItem() + 1)){
				String ds = "";
				switch (Integer.parseInt(targetView.getTag() == null ? "0" : targetView.getTag().toString())) {
				// Month and day are not padded here, e.g. month index 2 gives 3月.
				case 1001:// 中文格式（yyyy年M月d日）
					ds = yearWheel.getCurrentItem() + 1950
							+ "年"
							+ (monthWheel.getCurrentItem() + 1) + "月"
							+ (dayWheel.getCurrentItem() + 1) + "日";
					break;

				default: // 标准格式（yyyy-mm-dd） 默认标准格式
					// Month and day below 10 are zero-padded, e.g. day index 4 gives 05.
					ds = yearWheel.getCurrentItem() + 1950
							+ "-"
							+ ((monthWheel.getCurrentItem() + 1) < 10 ? "0"
									+ (monthWheel.getCurrentItem() + 1)
									: monthWheel.getCurrentItem() + 1)
							+ "-"
							+ ((dayWheel.getCurrentItem() + 1) < 10 ? "0"
									+ (dayWheel.getCurrentItem() + 1) : dayWheel
									.getCurrentItem() + 1);
					break;
				}
				setSelectedDate(ds);
			}
		}
	};

	/**
	 * 检查时间 不能晚于当天！
	 * @param year
	 * @param month
	 * @param day
	 */
	public boolean checkDate(int year,int month,int day){
		// Returns true only when the date is today or earlier, checking year, then month, then
		// day. Each rejection shows a toast and resets targetView and displayView through
		// setToday.
		boolean flag=false;
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		if(year > curYear){
			ToastUtils.show("日期不能超过今天");
			setToday(targetView);
		}else if (year == curYear && month > curMonth) {
			ToastUtils.show("日期不能超过今天");
			setToday(targetView);
		}else if (year == curYear && month == curMonth && day > curDay) {
			ToastUtils.show("日期不能超过今天");
			setToday(targetView);
		}else {
			flag=true;
		}
		
		return flag;
	}
	
	/**
	 * 根据当前的 年、月，动态更新日期选择（day）
	 */
	private void updateDayWheel(int curYear, int curMonth) {
		// A fresh adapter replaces the old one on each call. It holds 28 to 31 entries, taken from
		// DateUtil.daysInMonth.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
				context, 1, DateUtil.daysInMonth(curYear, curMonth) , "%02d");
		numericWheelAdapter.setLabel("日");
		dayWheel.setViewAdapter(numericWheelAdapter);
	}

	/**
	 * @return the selectedDate
	 */
	public String getSelectedDate() {
		return selectedDate;
	}

	/**
	 * @param selectedDate
	 *            the selectedDate to set
	 */
	public void setSelectedDate(String selectedDate) {
		// Written by the scroll listener and by submit, and reset to an empty string after each
		// submit.
		this.selectedDate = selectedDate;
	}
}
