/*
 * The Builder gathers the titles, the touch outside flag and the listener, puts the first three
 * into the fragment's arguments, sets the listener on the instance and shows it. onCreateDialog
 * then builds the panel in code from those arguments and the theme's colours. mCancelled starts
 * true and is cleared only by a tap on an other button, so the listener's onDismiss learns whether
 * the sheet closed without a choice.
 */
package org.ralrefen.liabrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import org.ralrefen.library.R;

/**
 * Sheet of buttons that rises from the bottom of the screen: the other buttons in a column and a
 * cancel button below them. A tap on an other button reports its index and closes the sheet;
 * cancel, back or (when allowed) a touch outside close it as cancelled. Colours come from the
 * ActionSheet attributes of the activity's theme (see the style ActionSheetStyleiOS7).
 */
public class ActionSheet extends DialogFragment {

	public interface ActionSheetListener {
		/**
		 * isCancle is true when the sheet closed without a tap on an other button.
		 */
		void onDismiss(ActionSheet actionSheet, boolean isCancle);

		/**
		 * index is the position, from 0, of the title given to setOtherButtonTitles.
		 */
		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String ARG_CANCEL_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_ontouchoutside";
	private static final String TAG = "actionSheet";

	private ActionSheetListener mListener;
	/**
	 * Stays true unless an other button is tapped; the cancel button, back and a touch outside all
	 * leave it true.
	 */
	private boolean mCancelled = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener belongs to the screen that showed the sheet and is not restored with it: a
		// sheet that the framework restores (after a rotation) closes rather than show buttons that
		// report to no one.
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Context context = getActivity();
		// The attributes come from the activity's theme with no style given; each one the theme
		// lacks falls back to the colour beside it.
		TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, 0, 0);
		int sheetBackground = a.getColor(R.styleable.ActionSheet_actionSheetBackground, Color.TRANSPARENT);
		int otherBackground = a.getColor(R.styleable.ActionSheet_otherButtonBackground, Color.WHITE);
		int cancelBackground = a.getColor(R.styleable.ActionSheet_cancelButtonBackground, Color.WHITE);
		int otherTextColor = a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK);
		int cancelTextColor = a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK);
		a.recycle();

		int gap = (int) (8 * context.getResources().getDisplayMetrics().density);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(sheetBackground);
		panel.setPadding(gap, gap, gap, gap);

		// Without other titles the sheet holds only the cancel button.
		String[] titles = args.getStringArray(ARG_OTHER_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				final int index = i;
				Button button = makeButton(context, titles[i], otherBackground, otherTextColor);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cleared before dismiss so that the onDismiss that follows reports a
						// choice, not a cancel.
						mCancelled = false;
						dismiss();
						if (mListener != null) {
							mListener.onOtherButtonClick(ActionSheet.this, index);
						}
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The 1 px gap lets the sheet background show as a line between other buttons.
				params.topMargin = i == 0 ? 0 : 1;
				panel.addView(button, params);
			}
		}
		Button cancel = makeButton(context, args.getString(ARG_CANCEL_TITLE), cancelBackground, cancelTextColor);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes with mCancelled still true, so the listener hears a cancel.
				dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A wider gap sets the cancel button apart from the others.
		cancelParams.topMargin = gap;
		panel.addView(cancel, cancelParams);

		Dialog dialog = new Dialog(context);
		// No title bar, a transparent window behind the panel so only its colours show, and the
		// window pinned to the bottom at full width.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(panel);
		// False unless the Builder set it, since a missing boolean argument reads as false.
		dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	private static Button makeButton(Context context, String text, int background, int textColor) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(textColor);
		button.setBackgroundColor(background);
		button.setAllCaps(false);
		return button;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs however the sheet closes: a button, back or a touch outside.
		if (mListener != null) {
			mListener.onDismiss(this, mCancelled);
		}
	}

	public static class Builder {
		private final FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * The listener goes onto the instance rather than into the arguments, so it is gone when
		 * the framework recreates the fragment; onCreate closes such a sheet.
		 */
		public ActionSheet show() {
			ActionSheet actionSheet = new ActionSheet();
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
			actionSheet.setArguments(args);
			actionSheet.mListener = mListener;
			// Every sheet is added under the same tag.
			actionSheet.show(mFragmentManager, TAG);
			return actionSheet;
		}
	}
}
