/*
 * Shows a bottom dialog with year, month and day wheels, and writes the chosen date into the
 * TextView passed to the constructor. Each time scrolling stops, the listener rebuilds the day
 * wheel for the current year and month, checks that the date is not after today, and stores a
 * formatted string in result. Submit writes result, or today's date if result is empty, into the
 * view and then clears result. The view's tag picks the format: "1001" gives the 年月日 form, and
 * anything else, or no tag, gives yyyy-MM-dd. A tag that is not numeric makes Integer.parseInt
 * throw.
 */
package com.gardano.yzw.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardano.yzw.R;

import java.util.Calendar;

import com.telratix.lib.wheelview.NumericWheelAdapter;
import com.telratix.lib.wheelview.OnWheelChangedListener;
import com.telratix.lib.wheelview.WheelView;
import com.telratix.lib.util.ToastUtils;

public class DateChoiceUtil implements OnClickListener {
	private LayoutInflater mInflater;
	public Context mContext;
	/**
	 * Created by the constructor; each instance shows and dismisses its own dialog.
	 */
	private Dialog mDialog;
	private TextView tv;// 用于展示当前时间
	private TextView mtvCancle, mtvSubmit;
	private String result;
	private WheelView wvyear, wvmonth, wvday;

	// 设置时间日期，并显示
	public DateChoiceUtil(Context context, TextView tv) {
		mContext = context;
		this.tv = tv;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialog = new Dialog(mContext, R.style.Dialog_Theme_WheelView);
	}

	/**
	 * Shared by all three wheels. Wheel indices are offsets, so year index 0 is 1950, and month or
	 * day index 2 is 3. The day wheel is refreshed before the check, so its item count matches the
	 * chosen month.
	 */
	OnWheelChangedListener scrollListener = new OnWheelChangedListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			int n_year = wvyear.getCurrentItem() + 1950;// 年
			int n_month = wvmonth.getCurrentItem() + 1;// 月
			initDay(n_year, n_month);
			// If the date is after today, checkDatetime shows a toast and resets tv to today.
			// result is then left unchanged.
			if (checkDatetime(n_year, n_month, wvday.getCurrentItem() + 1)) {
				String str = "";
				switch (Integer.parseInt(tv.getTag() == null ? "0" : tv.getTag().toString())) {
					case 1001:
						// In the 1001 format, month and day are not zero-padded: month index 2 and
						// day index 4 give "3月5日".
						str = (wvyear.getCurrentItem() + 1950) + "年" + (wvmonth.getCurrentItem() + 1) + "月" + (wvday.getCurrentItem() + 1) + "日";
						break;
					default:
						// Pads single digits, so month index 2 and day index 8 give "-03-09".
						str = (wvyear.getCurrentItem() + 1950) + "-"
								+ ((wvmonth.getCurrentItem() + 1) < 10 ? ("0" + (wvmonth.getCurrentItem() + 1)) : (wvmonth.getCurrentItem() + 1)) + "-"
								+ ((wvday.getCurrentItem() + 1) < 10 ? ("0" + (wvday.getCurrentItem() + 1)) : (wvday.getCurrentItem() + 1));
						break;
				}
				setResult(str);
			}
		}
	};

	/**
	 * 初始化当前时间声明
	 */
	public void setCurrentDateTime(TextView tvTime) {
		// Unlike the scroll listener's 1001 branch, both formats here pad month and day to two
		// digits.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		String sDateTime = "";
		switch (Integer.parseInt(tvTime.getTag() == null ? "0" : tvTime.getTag().toString())) {
			case 1001:
				sDateTime = (String.valueOf(year)) + "年" + (month < 10 ? ("0" + month) : month) + "月" + (date < 10 ? ("0" + date) : date) + "日";
				break;
			default:
				sDateTime = (String.valueOf(year)) + "-" + (month < 10 ? ("0" + month) : month) + "-" + (date < 10 ? ("0" + date) : date);
				break;
		}
		if (tvTime != null) {
			tvTime.setText(sDateTime);
		}
	}

	/**
	 * 时间日期选择对话框
	 */
	public void selectTimeDialog() {
		// Builds a fresh view each time it opens, so the wheels start on today's date and not on
		// the previous pick.
		if (!mDialog.isShowing()) {
			View view = getDataPick(mInflater);
			// The oversized minimum width makes the content as wide as the dialog window allows.
			view.setMinimumWidth(10000);
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;// 新位置X坐标
			lp.y = -1000;// 新位置Y坐标
			lp.gravity = Gravity.BOTTOM;
			mDialog.onWindowAttributesChanged(lp);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(view);
			mDialog.show();
		}
	}

	/**
	 * The wheels must be assigned before initDay, which writes the day adapter into wvday.
	 */
	private View getDataPick(LayoutInflater inflater) {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curYear = norYear;
		int norMonth = c.get(Calendar.MONTH) + 1;
		int curMonth = norMonth;
		int norDay = c.get(Calendar.DATE);
		int curDate = norDay;

		View view = inflater.inflate(R.layout.dialog_bottom_wheelview, null);
		mtvCancle = (TextView) view.findViewById(R.id.dbwv_tv_cancle);
		mtvSubmit = (TextView) view.findViewById(R.id.dbwv_tv_submit);
		mtvCancle.setOnClickListener(this);
		mtvSubmit.setOnClickListener(this);

		// 年
		wvyear = (WheelView) view.findViewById(R.id.dbwv_wv_year);
		// The year range runs from 1950 to the current year. Because the wheel is cyclic,
		// scrolling past the current year wraps back to 1950.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(mContext, 1950, norYear);
		numericWheelAdapter1.setLabel("年");
		wvyear.setViewAdapter(numericWheelAdapter1);
		wvyear.setCyclic(true);
		wvyear.addScrollingListener(scrollListener);

		// 月
		wvmonth = (WheelView) view.findViewById(R.id.dbwv_wv_month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(mContext, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		wvmonth.setViewAdapter(numericWheelAdapter2);
		wvmonth.setCyclic(true);
		wvmonth.addScrollingListener(scrollListener);

		// 日
		wvday = (WheelView) view.findViewById(R.id.dbwv_wv_day);
		initDay(curYear, curMonth);
		wvday.setCyclic(true);
		wvday.addScrollingListener(scrollListener);
		wvyear.setVisibleItems(7);// 设置显示行数
		wvmonth.setVisibleItems(7);
		wvday.setVisibleItems(7);
		// The current year maps to index (year - 1950), the inverse of the +1950 in the scroll
		// listener.
		wvyear.setCurrentItem(curYear - 1950);
		wvmonth.setCurrentItem(curMonth - 1);
		wvday.setCurrentItem(curDate - 1);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dbwv_tv_cancle:
				dismissDialog();
				break;
			case R.id.dbwv_tv_submit:
				// result is empty when no scroll has finished since the last submit. In that case
				// today is used, always in yyyy-MM-dd form, whatever the tag.
				if (TextUtils.isEmpty(getResult())) {
					Calendar c = Calendar.getInstance();
					int norYear = c.get(Calendar.YEAR);
					int norMonth = c.get(Calendar.MONTH) + 1;
					int norDay = c.get(Calendar.DATE);
					String result = norYear + "-" + (norMonth < 10 ? ("0" + norMonth) : norMonth) + "-" + (norDay < 10 ? ("0" + norDay) : norDay);
					setResult(result);
				}
				tv.setText(getResult());
				dismissDialog();
				// Clears result so that the next opening does not reuse this pick unless the
				// wheels are scrolled.
				setResult("");
				break;
			default:
				break;
		}
	}

	private void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * 检查时间
	 */
	public boolean checkDatetime(int nYear, int nMonth, int nDay) {
		// Compares year, then month, then day against today. For example, if today is the 10th of
		// month 5, then the same year, month 5, day 11 reaches the third branch and returns false.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		boolean bole = false;
		if (nYear > year) {
			ToastUtils.show("日期不能超过今天");
			setCurrentDateTime(tv);
		} else if (nYear == year && nMonth > month) {
			ToastUtils.show("日期不能超过今天");
			setCurrentDateTime(tv);
		} else if (nYear == year && nMonth == month && nDay > date) {
			ToastUtils.show("日期不能超过今天");
			setCurrentDateTime(tv);
		} else {
			bole = true;
		}
		return bole;
	}

	/**
	 * 初始化天数
	 */
	private void initDay(int year, int month) {
		// The day count comes from Util.getDay for the given year and month. The wheel shows days
		// 1 to that count, zero-padded.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(mContext, 1, Util.getDay(year, month), "%02d");
		numericWheelAdapter.setLabel("日");
		wvday.setViewAdapter(numericWheelAdapter);
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
