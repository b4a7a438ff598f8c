package com.gardano.yzw.util;

import android.app.Activity;

import com.telratix.lib.widget.ActionSheetDialog;

/**
 * Sheets of choices rising from the bottom of a screen: the photo picker (camera or gallery, whose
 * results come back to the screen as request 10 and 11), or a menu whose choice goes to the
 * click listener.
 */
public class ActionSheet {

	private static final int REQUEST_CAMERA = 10;
	private static final int REQUEST_GALLERY = 11;

	public interface ActionSheetClickListener {
		void onClick(ActionSheetDialog actionSheet, int whichButton);
	}

	private final Activity activity;
	private ActionSheetClickListener clickListener;

	public ActionSheet(Activity activity) {
		this.activity = activity;
	}

	public void setClickListener(ActionSheetClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Shows the photo picker.
	 */
	public void show() {
		showPhotoPicker();
	}

	public void showPhotoPicker() {
		ActionSheetDialog dialog = new ActionSheetDialog(activity, "拍照", "从相册中选取");
		dialog.setOnButtonClickListener(new ActionSheetDialog.OnButtonClickListener() {
			@Override
			public void onClick(ActionSheetDialog dialog, int which) {
				if (which == 0) {
					CommonUtils.captureImage(activity, REQUEST_CAMERA);
				} else {
					CommonUtils.pickImageFromGallery(activity, REQUEST_GALLERY);
				}
			}
		});
		dialog.show();
	}

	/**
	 * A menu of the given choices; the chosen index goes to the click listener.
	 */
	public void showMenu(String... items) {
		ActionSheetDialog dialog = new ActionSheetDialog(activity, items);
		dialog.setOnButtonClickListener(new ActionSheetDialog.OnButtonClickListener() {
			@Override
			public void onClick(ActionSheetDialog dialog, int which) {
				if (clickListener != null) {
					clickListener.onClick(dialog, which);
				}
			}
		});
		dialog.show();
	}
}
