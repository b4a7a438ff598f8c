/*
 * Shows bottom action sheets over a FragmentActivity and sends button taps to one stored callback.
 * createSheet builds and shows a sheet with a cancel button and the given titles. Its listener
 * reads sheetCallback only when a button is tapped, so the two show methods can display the sheet
 * first and set the callback right after. Because each instance holds only one callback, setting a
 * new one changes how a sheet from the same instance that is still open reacts.
 */
package com.gardano.yzw.util;

import android.support.v4.app.FragmentActivity;

import com.gardano.yzw.R;
import com.gardano.yzw.ryq.RYQCreateActivity;
import com.gardano.yzw.ryq.RYQCustomActivity;

import org.ralrefen.liabrary.widget.ActionSheet;

public class ActionSheetUtil {
	private FragmentActivity activity;
	private ActionSheetCallback sheetCallback;
	
	public ActionSheetUtil(FragmentActivity activity){
		this.activity = activity;
	};
	
	public void createSheet(String... sheets){
		// setTheme changes the theme of the activity itself, not only of the sheet, before the
		// builder is created.
		activity.setTheme(R.style.ActionSheetStyleiOS7);
		ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
		.setCancelButtonTitle("取消")
		.setOtherButtonTitles(sheets)
		.setCancelableOnTouchOutside(true)
		.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				// The index is the position among the titles passed in, counting from 0, so
				// "从相册中选取" in showIconSelect is 1. With no callback set, a tap does nothing here.
				if(sheetCallback != null)sheetCallback.onClick(actionSheet, index);
			}
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancle) {}
		}).show();
	}
	
	public void showIconSelect() {
		createSheet("拍照", "从相册中选取");
		this.setSheetCallback(new ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				// Index 0 is the first title ("拍照") and index 1 is the second. The numbers 10 and
				// 11 are passed to Util unchanged.
				if (index == 0) {
					Util.intoPhoto(activity, 10);
				} else if (index == 1) {
					Util.getPic(activity, 11);
				}
			}
		});
	}
	
	public void showHonorTypeSelect(){
		createSheet("比赛荣誉记录", "颁发自定义奖");
		this.setSheetCallback(new ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				// Index 0 opens the competition honor screen and index 1 opens the custom award
				// screen. Any other index is ignored.
				if (index == 0) {
					Util.openActivity(activity, RYQCreateActivity.class);
				} else if (index == 1) {
					Util.openActivity(activity, RYQCustomActivity.class);
				}
			}
		});
	}

	public ActionSheetCallback getSheetCallback() {
		return sheetCallback;
	}

	public void setSheetCallback(ActionSheetCallback sheetCallback) {
		this.sheetCallback = sheetCallback;
	}
	
	public interface ActionSheetCallback{
		public void onClick(ActionSheet actionSheet, int index);
	}
}
