/*
 * Lays every adapter item out in one row, shifted left by currentX, the scroll offset in pixels.
 * Adapter changes only set dataChanged and request a layout. buildChildren then recreates all
 * child views at the next onMeasure or onLayout. A drag moves currentX directly; a fling runs a
 * Scroller that onLayout reads, posting further layouts until it finishes. onLayout clamps
 * currentX to 0..maxX, and taps are hit-tested against the children and reported through
 * performItemClick.
 */
package com.telratix.lib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list whose items stand side by side and that the user drags or flings sideways. Tapping an
 * item calls the OnItemClickListener. The lists it shows are short (tabs, frames), so every item
 * has its view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged;
	/**
	 * Pixels scrolled from the start of the row; a drag may push it out of range until onLayout
	 * clamps it.
	 */
	private int currentX;
	/**
	 * Largest allowed currentX, recomputed in onLayout and used as the fling's upper bound; 0 when
	 * all items fit.
	 */
	private int maxX;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only flags and requests; the rebuild waits for the next measure, so several changes
			// in a row cost one rebuild.
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/**
	 * Posted by onLayout while a fling runs; each run requests a layout, which reads the
	 * scroller's next position, so the fling animates through repeated layouts.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		// The views of the old adapter are not offered to the new one.
		removeAllViewsInLayout();
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts at the left edge with any fling stopped.
		currentX = 0;
		scroller.forceFinished(true);
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at position starts at the left edge. */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// Child lefts are already shifted by -currentX, so adding currentX back gives the
			// item's offset in the row: padding 0, currentX 50, child left 150 gives currentX 200.
			currentX = getChildAt(position).getLeft() - getPaddingLeft() + currentX;
			requestLayout();
		}
	}

	private void buildChildren() {
		if (!dataChanged) {
			return;
		}
		dataChanged = false;
		// The old views are offered back to the adapter as convertViews when it has one view type;
		// with more, the type at a position may have changed.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		boolean recycle = adapter != null && adapter.getViewTypeCount() == 1;
		for (int i = 0; i < count; i++) {
			// With one view type, old child i is offered for position i; positions beyond the old
			// count get null.
			View child = adapter.getView(i, recycle && i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Children without params get wrap width and full height, so onMeasure leaves their
			// width unspecified.
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		buildChildren();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Only a positive pixel width is imposed exactly; WRAP_CONTENT and MATCH_PARENT widths
			// both let the child take its own width.
			int widthSpec = params.width > 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec;
			if (params.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.EXACTLY && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
			}
			child.measure(widthSpec, heightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		// Tallest child 60 with padding 8 + 8 gives 76, capped to 70 under AT_MOST 70.
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: tallest + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		buildChildren();
		// Advances the fling to the current time; with no fling running currentX is left as the
		// drag set it.
		if (scroller.computeScrollOffset()) {
			currentX = scroller.getCurrX();
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Children 120 + 200 + 150 = 470 in an inner width of 300 give maxX 170.
		maxX = Math.max(0, total - (r - l - getPaddingLeft() - getPaddingRight()));
		if (currentX < 0 || currentX > maxX) {
			currentX = Math.max(0, Math.min(currentX, maxX));
			// Hitting either end stops a fling, so it does not keep posting layouts against the
			// wall.
			scroller.forceFinished(true);
		}
		int left = getPaddingLeft() - currentX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Posting instead of calling requestLayout here avoids requesting a layout from inside a
		// layout pass.
		if (!scroller.isFinished()) {
			post(scrollStep);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children see the event first; the detector sees every event too, and a true result after
		// ACTION_DOWN keeps the rest of the gesture coming here.
		return gestureDetector.onTouchEvent(ev) || handled;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			// onDown must return true for the detector to report the later scroll or fling; it
			// also stops a running fling when the finger lands.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the sideways drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is positive when the finger moves left, so the row follows the finger.
			currentX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a leftward swipe, with negative velocity, must raise
			// currentX; the fling is bounded to 0..maxX.
			scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				// Hit rects are in this view's coordinates, the same as the event's x and y.
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					performItemClick(child, i, adapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
