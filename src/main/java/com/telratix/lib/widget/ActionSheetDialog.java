/*
 * Builds a bottom sheet dialog entirely in code. It stacks a white column of title buttons and,
 * 8dp below it, a separate cancel button. A tap on a title button dismisses the dialog and then
 * reports the button's zero-based index to the listener. The listener field is read at click time,
 * so it can be set after construction. The cancel button and a touch outside cancel the dialog and
 * report no index.
 */
package com.telratix.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of buttons that rises from the bottom of the screen, with a cancel button under them.
 * A tap on a button tells the listener its index (in the order the buttons were given) and closes
 * the sheet.
 */
public class ActionSheetDialog extends Dialog {

	public interface OnButtonClickListener {
		void onClick(ActionSheetDialog dialog, int which);
	}

	private final LinearLayout buttons;
	private OnButtonClickListener listener;

	public ActionSheetDialog(Context context, String... titles) {
		super(context);
		// requestWindowFeature must run before setContentView further down, or the platform
		// throws; dropping the title leaves only the buttons in the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.VERTICAL);
		buttons.setBackgroundColor(Color.WHITE);
		content.addView(buttons);
		for (int i = 0; i < titles.length; i++) {
			// Copies i into a final local so each anonymous listener keeps its own index; with
			// titles "A", "B" the second button reports 1.
			final int which = i;
			addButton(titles[i], Color.BLACK).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener runs, and a null listener means
					// the tap only closes it.
					dismiss();
					if (listener != null) {
						listener.onClick(ActionSheetDialog.this, which);
					}
				}
			});
		}
		// The cancel button goes into content, not into buttons, so its topMargin leaves an 8dp
		// gap between the two white blocks.
		TextView cancel = button("取消", Color.GRAY);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = dip(8);
		content.addView(cancel, params);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setContentView(content);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// The transparent window background lets the gap above cancel show what lies behind;
		// bottom gravity and MATCH_PARENT width pin the sheet full width to the screen's bottom
		// edge.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	private TextView addButton(String title, int color) {
		TextView button = button(title, color);
		buttons.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	private TextView button(String title, int color) {
		TextView button = new TextView(getContext());
		button.setText(title);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundColor(Color.WHITE);
		button.setPadding(0, dip(14), 0, dip(14));
		return button;
	}

	private int dip(int value) {
		// Rounds dp to whole pixels: at density 2.75, dip(14) = (int)(38.5 + 0.5) = 39.
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
