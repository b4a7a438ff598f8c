/*
 * Adds an A-Z index to the first ListView among its inflated children. onFinishInflate finds that
 * list and adds a 24dp letter bar on the right and a hidden 72dp overlay in the centre. LetterBar
 * draws the LETTERS entries in equal cells and turns a touch's height into one of them.
 * onLetterTouched then shows that letter in the overlay and scrolls the list through the adapter's
 * SectionIndexer. The overlay is created in onFinishInflate, so touches rely on inflation having
 * finished.
 */
package org.ralrefen.library.zimu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Wraps the ListView placed inside it with an A-Z bar on the right. Touching a letter shows it
 * large in the middle and scrolls the list to that letter's section; this needs the list's adapter
 * to implement SectionIndexer with the letters as its sections.
 */
public class AbLetterFilterListView extends RelativeLayout {

	/**
	 * The order of this array sets both the drawn order and the touch mapping, with "#" in the top
	 * cell.
	 */
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ListView mListView;
	private TextView mLetterOverlay;

	public AbLetterFilterListView(Context context) {
		super(context);
	}

	public AbLetterFilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first ListView child is used. With none, touches still show the overlay but
		// nothing scrolls.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				mListView = (ListView) getChildAt(i);
				break;
			}
		}
		float density = getResources().getDisplayMetrics().density;

		// Added after the inflated children, so the bar and overlay are drawn on top of the list.
		LetterBar bar = new LetterBar(getContext());
		LayoutParams barParams = new LayoutParams((int) (24 * density), LayoutParams.MATCH_PARENT);
		barParams.addRule(ALIGN_PARENT_RIGHT);
		addView(bar, barParams);

		mLetterOverlay = new TextView(getContext());
		mLetterOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		mLetterOverlay.setTextColor(Color.WHITE);
		mLetterOverlay.setBackgroundColor(0xAA000000);
		mLetterOverlay.setGravity(Gravity.CENTER);
		mLetterOverlay.setVisibility(GONE);
		LayoutParams overlayParams = new LayoutParams((int) (72 * density), (int) (72 * density));
		overlayParams.addRule(CENTER_IN_PARENT);
		addView(mLetterOverlay, overlayParams);
	}

	private void onLetterTouched(String letter) {
		mLetterOverlay.setText(letter);
		mLetterOverlay.setVisibility(VISIBLE);
		if (mListView == null) {
			return;
		}
		Adapter adapter = mListView.getAdapter();
		// A list with header or footer views wraps its adapter, so it is unwrapped to reach the
		// SectionIndexer.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		if (sections == null) {
			return;
		}
		for (int i = 0; i < sections.length; i++) {
			// Sections are compared as strings, so they may be Characters or Strings. A letter
			// with no matching section leaves the list where it is.
			if (letter.equals(String.valueOf(sections[i]))) {
				// The section position does not count the list's header rows, so they are added.
				// For example, section position 10 with one header selects row 11.
				mListView.setSelection(indexer.getPositionForSection(i) + mListView.getHeaderViewsCount());
				return;
			}
		}
	}

	private class LetterBar extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		LetterBar(Context context) {
			super(context);
			paint.setColor(Color.DKGRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// With a height of 540 each cell is 20 px, and "A" (i = 1) has its baseline at 20 + 15
			// = 35.
			float cellHeight = (float) getHeight() / LETTERS.length;
			for (int i = 0; i < LETTERS.length; i++) {
				canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight * 0.75f, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// With a height of 540, y = 100 gives (int)(100 / 540 * 27) = 5, which is "E". The
				// clamp covers drags above or below the bar: y = -30 gives -1, which is clamped to
				// 0, "#".
				int index = (int) (event.getY() / getHeight() * LETTERS.length);
				onLetterTouched(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))]);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLetterOverlay.setVisibility(GONE);
				return true;
			// Returning true for every action keeps the gesture on the bar, so MOVE and UP events
			// keep arriving.
			default:
				return true;
			}
		}
	}
}
