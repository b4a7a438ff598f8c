/*
 * Builds, in code, the header or footer at one end of a pull-to-refresh list: a 24 dp icon cell
 * holding an arrow or a spinner, then a main label and an optional second line. The owning view
 * drives it through reset, pullToRefresh, releaseToRefresh and refreshing, which set the label for
 * the current step and turn, hide or show the arrow. The label setters reapply whichever step is
 * showing, and getContentSize tells the owner how far the user must pull.
 */
package com.ralrefen.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.ILoadingLayout;

import org.ralrefen.library.R;

/**
 * Header or footer of a pull-to-refresh view: an arrow (a spinner while refreshing) beside the
 * label of the current step and an optional "last updated" line. The content sits at the edge
 * next to the list; the rest of the layout is blank space revealed by a long pull.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final LinearLayout mContent;
	private final ImageView mArrow;
	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final TextView mSubLabel;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;
	/** The label shown: one of the three above. */
	private int mStep;

	private static final int STEP_PULL = 0;
	private static final int STEP_RELEASE = 1;
	private static final int STEP_REFRESHING = 2;

	/**
	 * fromEnd is true for the footer, whose arrow points up and whose labels speak of loading more.
	 */
	public LoadingLayout(Context context, boolean fromEnd) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// 12 dp in pixels, used around the content and between icon and text; at density 2.0 this
		// is 24 px.
		int padding = (int) (12 * density);

		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.HORIZONTAL);
		mContent.setGravity(Gravity.CENTER);
		mContent.setPadding(padding, padding, padding, padding);
		// The footer pins the content to its top and the header to its bottom, so the content is
		// the part nearest the list and the space beyond it shows only on a longer pull.
		addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, fromEnd ? Gravity.TOP : Gravity.BOTTOM));

		int iconSize = (int) (24 * density);
		FrameLayout icon = new FrameLayout(context);
		mArrow = new ImageView(context);
		mArrow.setImageResource(fromEnd ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
		// Arrow and spinner share one centred cell, so switching between them leaves the text
		// where it is.
		icon.addView(mArrow, new LayoutParams(iconSize, iconSize, Gravity.CENTER));
		mProgress = new ProgressBar(context);
		mProgress.setIndeterminate(true);
		mProgress.setVisibility(View.GONE);
		icon.addView(mProgress, new LayoutParams(iconSize, iconSize, Gravity.CENTER));
		mContent.addView(icon);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, 0, 0, 0);
		mLabel = new TextView(context);
		mLabel.setTextColor(getResources().getColor(R.color.pull_to_refresh_text));
		mLabel.setTextSize(15);
		texts.addView(mLabel);
		mSubLabel = new TextView(context);
		mSubLabel.setTextColor(getResources().getColor(R.color.pull_to_refresh_sub_text));
		mSubLabel.setTextSize(12);
		mSubLabel.setVisibility(View.GONE);
		texts.addView(mSubLabel);
		mContent.addView(texts);

		mPullLabel = context.getString(fromEnd ? R.string.pull_to_refresh_from_bottom_pull_label : R.string.pull_to_refresh_pull_label);
		mRefreshingLabel = context.getString(fromEnd ? R.string.pull_to_refresh_from_bottom_refreshing_label : R.string.pull_to_refresh_refreshing_label);
		mReleaseLabel = context.getString(fromEnd ? R.string.pull_to_refresh_from_bottom_release_label : R.string.pull_to_refresh_release_label);
		// Starts in the pull step with the arrow upright and the spinner hidden.
		reset();
	}

	/**
	 * Height of the arrow and labels, the pull needed to refresh.
	 */
	public int getContentSize() {
		// Before the first layout pass mContent has no measured height, so it is measured here
		// without limits; after that the height from its last measure is returned.
		if (mContent.getMeasuredHeight() == 0) {
			mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return mContent.getMeasuredHeight();
	}

	private void showStep(int step) {
		// Kept so that the label setters can show new text at once when their step is the one
		// showing.
		mStep = step;
		mLabel.setText(step == STEP_REFRESHING ? mRefreshingLabel : step == STEP_RELEASE ? mReleaseLabel : mPullLabel);
	}

	public void reset() {
		showStep(STEP_PULL);
		mArrow.setVisibility(View.VISIBLE);
		// Set at once, not animated, clearing the 180 degrees left by releaseToRefresh.
		mArrow.setRotation(0);
		mProgress.setVisibility(View.GONE);
	}

	public void pullToRefresh() {
		showStep(STEP_PULL);
		// Animates the arrow back to upright over 150 ms; from 180 degrees this undoes
		// releaseToRefresh.
		mArrow.animate().rotation(0).setDuration(150);
	}

	public void releaseToRefresh() {
		showStep(STEP_RELEASE);
		mArrow.animate().rotation(180).setDuration(150);
	}

	public void refreshing() {
		showStep(STEP_REFRESHING);
		// Stops any rotation still running, then hides the arrow with INVISIBLE rather than GONE
		// so the icon cell keeps its size around the spinner; reset shows the arrow again.
		mArrow.animate().cancel();
		mArrow.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		// A null or empty label hides the line so it takes no space.
		mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		mArrow.setImageDrawable(imageDrawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		// Shows the current step again, so the new text appears now only if the pull step is
		// showing.
		showStep(mStep);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		showStep(mStep);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		showStep(mStep);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mSubLabel.setTypeface(tf);
	}
}
