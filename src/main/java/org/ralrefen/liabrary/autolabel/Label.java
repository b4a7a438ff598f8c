package org.ralrefen.liabrary.autolabel;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.ralrefen.library.R;

/**
 * One label of an AutoLabelUI: its text shown by a radio button (without the round button) and
 * its value kept as the tag. The whole label takes the clicks; setSelected reaches the radio
 * button too.
 */
public class Label extends LinearLayout {

	private final RadioButton radioButton;

	public Label(Context context, String text, String tag) {
		super(context);
		setBackgroundResource(R.drawable.autolabel_label_bg_default);
		setClickable(true);
		radioButton = new RadioButton(context);
		radioButton.setButtonDrawable(null);
		radioButton.setBackgroundColor(Color.TRANSPARENT);
		radioButton.setClickable(false);
		radioButton.setFocusable(false);
		radioButton.setTextColor(Color.BLACK);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		radioButton.setPadding(padding * 2, padding, padding * 2, padding);
		radioButton.setText(text);
		addView(radioButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setTag(tag);
	}

	public RadioButton getRadioButton() {
		return radioButton;
	}

	public CharSequence getText() {
		return radioButton.getText();
	}
}
