/*
 * Each show call replaces the previous state view. It removes the old one and sets every child not
 * named in skipIds to VISIBLE for content or GONE for a state. It then adds the new state view
 * centred. A null state stands for content. State views are built anew on each call: a spinner for
 * loading, or an icon above a row of up to three texts for empty and error.
 */
package com.telratix.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Holds a screen's content and shows over it a loading, empty or error state. The children whose
 * ids a call names (a title bar, say) stay as they are; the others are hidden while a state shows.
 */
public class ProgressLayout extends RelativeLayout {

	/**
	 * The state view now added, or null while content shows; showState removes it before walking
	 * the children, so it is never treated as content.
	 */
	private View stateView;

	public ProgressLayout(Context context) {
		super(context);
	}

	public ProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void showContent() {
		showContent(Collections.<Integer>emptyList());
	}

	public void showContent(List<Integer> skipIds) {
		showState(null, skipIds);
	}

	public void showLoading() {
		showLoading(Collections.<Integer>emptyList());
	}

	public void showLoading(List<Integer> skipIds) {
		showState(new ProgressBar(getContext()), skipIds);
	}

	public void showEmpty(Drawable icon, String message, String text, List<Integer> skipIds) {
		// Passes "" as the button text so addText leaves the link out, and no listener, so the
		// empty state is not clickable.
		showState(buildState(icon, message, "", text, null), skipIds);
	}

	/**
	 * message, then buttonText as the link to click, then text; a click anywhere on the state
	 * calls the listener.
	 */
	public void showError(Drawable icon, String message, String buttonText, String text,
						  OnClickListener listener, List<Integer> skipIds) {
		showState(buildState(icon, message, buttonText, text, listener), skipIds);
	}

	private View buildState(Drawable icon, String message, String buttonText, String text, OnClickListener listener) {
		Context context = getContext();
		LinearLayout state = new LinearLayout(context);
		state.setOrientation(LinearLayout.VERTICAL);
		state.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView iconView = new ImageView(context);
		iconView.setImageDrawable(icon);
		state.addView(iconView);
		LinearLayout line = new LinearLayout(context);
		line.setGravity(Gravity.CENTER);
		addText(line, message, false);
		addText(line, buttonText, true);
		addText(line, text, false);
		state.addView(line);
		if (listener != null) {
			// The listener sits on the whole state column, not on the link text, which is why any
			// click on the state calls it.
			state.setOnClickListener(listener);
		}
		return state;
	}

	private void addText(LinearLayout line, String text, boolean link) {
		// Null or empty texts add no view, so the row holds only the parts given.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		TextView view = new TextView(getContext());
		view.setText(text);
		if (link) {
			view.setTextColor(0xFFFF7F00);
		}
		line.addView(view);
	}

	private void showState(View state, List<Integer> skipIds) {
		if (stateView != null) {
			removeView(stateView);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// skipIds is matched against child ids and must not be null; children without an id
			// are hidden unless View.NO_ID is in the list.
			if (!skipIds.contains(child.getId())) {
				child.setVisibility(state == null ? VISIBLE : GONE);
			}
		}
		stateView = state;
		if (state != null) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			addView(state, params);
		}
	}
}
