package org.ralrefen.liabrary.autolabel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telratix.lib.widget.autoimagelabel.FlowLayout;

/**
 * Flow of Labels that wrap onto new lines; a tap on a label is reported to the
 * OnLabelClickListener.
 */
public class AutoLabelUI extends FlowLayout {

	public interface OnLabelClickListener {
		void onClickLabel(View v);
	}

	private OnLabelClickListener labelClickListener;

	private final View.OnClickListener labelClickForwarder = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (labelClickListener != null) {
				labelClickListener.onClickLabel(v);
			}
		}
	};

	public AutoLabelUI(Context context) {
		this(context, null);
	}

	public AutoLabelUI(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	/**
	 * Adds a label showing text whose tag is tag.
	 */
	public void addLabel(String text, String tag) {
		Label label = new Label(getContext(), text, tag);
		label.setOnClickListener(labelClickForwarder);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		params.setMargins(margin, margin, margin, margin);
		addView(label, params);
	}

	public Label getLabel(int index) {
		return (Label) getChildAt(index);
	}

	/**
	 * Removes every label.
	 */
	public void clear() {
		removeAllViews();
		requestLayout();
	}

	public void setOnLabelClickListener(OnLabelClickListener listener) {
		labelClickListener = listener;
	}
}
