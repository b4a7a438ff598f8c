package org.ralrefen.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps a header pinned at its top, as iPhone section lists do: while the
 * first visible row belongs to an expanded group, the header view given through setHeaderView is
 * drawn over the top and is pushed up by the next group's row. An adapter that implements
 * HeaderAdapter fills the header for that group.
 */
public class IphoneTreeView extends ExpandableListView {

	/**
	 * Implemented by the adapter to show a group in the pinned header.
	 */
	public interface HeaderAdapter {
		void configureHeader(View header, int groupPosition);
	}

	private View mHeaderView;

	public IphoneTreeView(Context context) {
		super(context);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view != null && view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (mHeaderView == null || adapter == null || getChildCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		if (group < 0 || !isGroupExpanded(group)) {
			return;
		}
		if (adapter instanceof HeaderAdapter) {
			((HeaderAdapter) adapter).configureHeader(mHeaderView, group);
		}
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int headerHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.layout(0, 0, getWidth(), headerHeight);
		// The next group's row pushes the pinned header up as it reaches it.
		int offset = 0;
		if (group + 1 < adapter.getGroupCount()) {
			int nextIndex = getFlatListPosition(getPackedPositionForGroup(group + 1))
					- getFirstVisiblePosition();
			if (nextIndex >= 0 && nextIndex < getChildCount()) {
				int nextTop = getChildAt(nextIndex).getTop();
				if (nextTop < headerHeight) {
					offset = nextTop - headerHeight;
				}
			}
		}
		canvas.save();
		canvas.translate(0, offset);
		drawChild(canvas, mHeaderView, getDrawingTime());
		canvas.restore();
	}
}
