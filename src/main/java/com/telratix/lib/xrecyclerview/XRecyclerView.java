/*
 * Wraps whatever adapter is set in a WrapAdapter that works out each row's kind from its position,
 * so the extra rows never enter the caller's data. Any change that the caller's adapter reports
 * makes the whole wrapper refresh. Touch moves drive the refresh header's height, and lifting the
 * finger decides whether a refresh starts. When scrolling settles with the last row shown, a load
 * starts. The loadingData and noMore flags, which loadMoreComplete, noMoreLoading and reset set
 * and clear, keep a second load from starting meanwhile.
 */
package com.telratix.lib.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with pull-to-refresh and load-more. Its rows are, in order: the refresh header
 * (when pull refresh is enabled), the header views, the adapter's items, the footer views and
 * the load-more footer (when loading more is enabled).
 *
 * Pulling the list down past the header's height and letting go calls
 * LoadingListener.onRefresh; the header spins until refreshComplete(). Coming to rest at the end
 * of the list calls onLoadMore; the footer spins until loadMoreComplete(). After
 * noMoreLoading() the footer says so and no more loads start until reset().
 */
public class XRecyclerView extends RecyclerView {

	public interface LoadingListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * View types of the two built-in rows. Header view i takes type 10000 + i and footer view i
	 * takes 20000 + i. Types are told apart only by value, so the wrapped adapter's own view types
	 * must stay out of these values and ranges.
	 */
	private static final int TYPE_REFRESH_HEADER = -5;
	private static final int TYPE_LOAD_MORE = -3;
	private static final int TYPE_HEADER_BASE = 10000;
	private static final int TYPE_FOOTER_BASE = 20000;
	/**
	 * The header grows by the finger's movement divided by this: a 100px drag opens it 50px.
	 */
	private static final float DRAG_RATE = 2;

	private final List<View> headerViews = new ArrayList<View>();
	private final List<View> footerViews = new ArrayList<View>();
	private RefreshHeader refreshHeader;
	private LoadMoreFooter loadMoreFooter;
	private boolean pullRefreshEnabled = true;
	private boolean loadingMoreEnabled = true;
	/**
	 * True from the call to onLoadMore until loadMoreComplete, noMoreLoading or reset; it blocks
	 * further loads meanwhile.
	 */
	private boolean loadingData;
	private boolean noMore;
	private LoadingListener loadingListener;
	private WrapAdapter wrapAdapter;
	/**
	 * Last raw y of the finger, or -1 when there is none yet; in that case the next event takes
	 * its own y and so moves by zero.
	 */
	private float lastY = -1;

	/**
	 * Wrapper positions are shifted by the header rows, so instead of passing ranges on, each
	 * change of the inner adapter refreshes the whole wrapper.
	 */
	private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			notifyWrapper();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			notifyWrapper();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			notifyWrapper();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			notifyWrapper();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			notifyWrapper();
		}
	};

	public XRecyclerView(Context context) {
		this(context, null);
	}

	public XRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// One refresh header and one load-more footer last for the list's lifetime and serve every
		// adapter set later.
		refreshHeader = new RefreshHeader(context);
		loadMoreFooter = new LoadMoreFooter(context);
	}

	private void notifyWrapper() {
		if (wrapAdapter != null) {
			wrapAdapter.notifyDataSetChanged();
		}
	}

	public void setLoadingListener(LoadingListener listener) {
		loadingListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		// The refresh header row comes or goes with the flag, so the wrapper is told to count its
		// rows again.
		pullRefreshEnabled = enabled;
		notifyWrapper();
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		loadingMoreEnabled = enabled;
		if (!enabled) {
			// STATE_COMPLETE hides the footer; the row itself leaves the count on the refresh
			// below.
			loadMoreFooter.setState(LoadMoreFooter.STATE_COMPLETE, null);
		}
		notifyWrapper();
	}

	/**
	 * The number of the spinner's look. The header and the footer have one kind of spinner, so
	 * the number is not used.
	 */
	public void setRefreshProgressStyle(int style) {
	}

	/** As setRefreshProgressStyle, for the load-more footer. */
	public void setLaodingMoreProgressStyle(int style) {
	}

	/** The arrow the refresh header shows while the list is pulled. */
	public void setArrowImageView(int resId) {
		refreshHeader.arrowView.setImageResource(resId);
	}

	public void addHeaderView(View view) {
		// The new view becomes the last header, with type 10000 plus its index.
		headerViews.add(view);
		notifyWrapper();
	}

	/** Adds the footer row; a view that is already a footer stays where it is. */
	public void addFooterView(View view) {
		if (!footerViews.contains(view)) {
			footerViews.add(view);
		}
		notifyWrapper();
	}

	/** Ends a refresh: the header shows it is done and closes. */
	public void refreshComplete() {
		// Does nothing unless the header is refreshing.
		refreshHeader.refreshComplete();
	}

	/** Ends a load: the footer hides, or keeps saying there is no more. */
	public void loadMoreComplete() {
		loadingData = false;
		if (!noMore) {
			loadMoreFooter.setState(LoadMoreFooter.STATE_COMPLETE, null);
		}
	}

	/** There is nothing more to load: the footer says so, and no load starts until reset(). */
	public void noMoreLoading() {
		noMoreLoading(null);
	}

	/** As noMoreLoading(), with text in the footer. */
	public void noMoreLoading(String text) {
		loadingData = false;
		noMore = true;
		// A null text shows the footer's default wording.
		loadMoreFooter.setState(LoadMoreFooter.STATE_NO_MORE, text);
	}

	/** Loads may start again, as on a list that has not loaded anything yet. */
	public void reset() {
		noMore = false;
		loadingData = false;
		loadMoreFooter.setState(LoadMoreFooter.STATE_COMPLETE, null);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The observer leaves the old inner adapter first, so that adapter's later changes no
		// longer refresh this list.
		if (wrapAdapter != null) {
			wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
		}
		// null drops the wrapper, which stops loads, since onScrollStateChanged checks for it.
		if (adapter == null) {
			wrapAdapter = null;
			super.setAdapter(null);
			return;
		}
		wrapAdapter = new WrapAdapter(adapter);
		adapter.registerAdapterDataObserver(dataObserver);
		super.setAdapter(wrapAdapter);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		// A load starts only when scrolling has come to rest, a listener is set, no load is
		// running, loading is enabled, more is available, an adapter is set and no refresh is
		// running.
		if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingData || !loadingMoreEnabled
				|| noMore || wrapAdapter == null || refreshHeader.state == RefreshHeader.STATE_REFRESHING) {
			return;
		}
		LayoutManager layoutManager = getLayoutManager();
		int last = -1;
		// GridLayoutManager extends LinearLayoutManager, so it is handled here too; any other
		// layout manager leaves last at -1, and then no load ever starts.
		if (layoutManager instanceof LinearLayoutManager) {
			last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) layoutManager;
			// A staggered grid reports one last position per span; the greatest of them is the
			// list's last visible row.
			int[] positions = staggered.findLastVisibleItemPositions(null);
			for (int position : positions) {
				last = Math.max(last, position);
			}
		}
		// Checks that the last row is shown. With pull refresh on, no headers, 20 items, no
		// footers and loading enabled there are 22 rows, so a load starts once position 21, the
		// load-more footer, is visible.
		if (layoutManager != null && layoutManager.getChildCount() > 0 && last >= wrapAdapter.getItemCount() - 1) {
			// Set before the listener runs, so a later idle during the load starts no second one.
			loadingData = true;
			loadMoreFooter.setState(LoadMoreFooter.STATE_LOADING, null);
			loadingListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Measured in raw screen y, which does not shift as the list itself scrolls.
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (pullRefreshEnabled && isOnTop()) {
					refreshHeader.onMove(deltaY / DRAG_RATE);
					// While the header is open and not refreshing, the move goes into the header's
					// height and is kept from the list, so the list does not scroll at the same
					// time.
					if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.state != RefreshHeader.STATE_REFRESHING) {
						return false;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// A finger coming or going would cause a jump in y; clearing lastY makes the next
				// move count from where it starts.
				lastY = -1;
				break;
			default:
				// Up, cancel and any other action end the pull.
				lastY = -1;
				// onRefresh is called only when releaseAction started a refresh; otherwise the
				// header just closes.
				if (pullRefreshEnabled && isOnTop() && refreshHeader.releaseAction() && loadingListener != null) {
					loadingListener.onRefresh();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/** The refresh header is on the screen only while the list is at its top. */
	private boolean isOnTop() {
		// With pull refresh off, the header row never exists, so the header never gets a parent.
		return refreshHeader.getParent() != null;
	}

	private static int dip(Context context, int value) {
		// Converts dp to pixels, rounded: 56dp at density 2 gives 112.5 before the cast, so 112.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static TextView statusText(Context context) {
		TextView text = new TextView(context);
		text.setTextColor(Color.GRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return text;
	}

	/** The row above the list that opens as the list is pulled down. */
	private static class RefreshHeader extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_RELEASE_TO_REFRESH = 1;
		static final int STATE_REFRESHING = 2;
		static final int STATE_DONE = 3;

		final ImageView arrowView;
		final ProgressBar progressBar;
		final TextView statusView;
		/**
		 * 56dp. The header content always has this height, and releasing a pull past it starts a
		 * refresh.
		 */
		final int contentHeight;
		int state = STATE_NORMAL;

		RefreshHeader(Context context) {
			super(context);
			// Keeps the content at the bottom of the row, so as the row grows from 0 the content
			// is revealed from its lower edge up.
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			contentHeight = dip(context, 56);
			LinearLayout content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			arrowView = new ImageView(context);
			progressBar = new ProgressBar(context);
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(GONE);
			statusView = statusText(context);
			statusView.setPadding(dip(context, 8), 0, 0, 0);
			int icon = dip(context, 24);
			content.addView(arrowView, new LayoutParams(icon, icon));
			content.addView(progressBar, new LayoutParams(icon, icon));
			content.addView(statusView);
			addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
			// Height 0: the header starts closed, and its layout height is the only measure of how
			// far it is open.
			setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			setState(STATE_NORMAL);
		}

		int getVisibleHeight() {
			return getLayoutParams().height;
		}

		void setVisibleHeight(int height) {
			ViewGroup.LayoutParams params = getLayoutParams();
			// Never below 0, so an upward pull closes the header fully and no further.
			params.height = Math.max(0, height);
			setLayoutParams(params);
		}

		void setState(int state) {
			this.state = state;
			arrowView.setVisibility(state == STATE_NORMAL || state == STATE_RELEASE_TO_REFRESH ? VISIBLE : GONE);
			// The arrow turns 180 degrees once letting go would start a refresh.
			arrowView.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
			progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
			switch (state) {
				case STATE_RELEASE_TO_REFRESH:
					statusView.setText("释放立即刷新");
					break;
				case STATE_REFRESHING:
					statusView.setText("正在刷新...");
					break;
				case STATE_DONE:
					statusView.setText("刷新完成");
					break;
				default:
					statusView.setText("下拉刷新");
					break;
			}
		}

		void onMove(float delta) {
			// A closed header opens only on a downward move; once open, it follows moves both
			// ways. Example: with contentHeight 112 and height 100, a delta of 20 gives 120 and
			// the state becomes release-to-refresh; a delta of -10 then gives 110 and the state is
			// normal again.
			if (getVisibleHeight() > 0 || delta > 0) {
				setVisibleHeight(getVisibleHeight() + (int) delta);
				// While refreshing or done, the height still follows the finger but the state
				// stays.
				if (state == STATE_NORMAL || state == STATE_RELEASE_TO_REFRESH) {
					setState(getVisibleHeight() > contentHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
				}
			}
		}

		/** The finger has left: starts a refresh when pulled far enough. True if it did. */
		boolean releaseAction() {
			boolean refresh = false;
			// Both checks are needed: the height alone could come from a pull made while already
			// refreshing, which only settles back to contentHeight and returns false.
			if (getVisibleHeight() > contentHeight && state == STATE_RELEASE_TO_REFRESH) {
				setState(STATE_REFRESHING);
				refresh = true;
			}
			// Settles at the content's height while refreshing; otherwise closes.
			smoothScrollTo(state == STATE_REFRESHING ? contentHeight : 0);
			return refresh;
		}

		void refreshComplete() {
			if (state != STATE_REFRESHING) {
				return;
			}
			setState(STATE_DONE);
			// The done text stays for 200ms, then the header closes over 300ms, already back in
			// the normal state.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(0);
					setState(STATE_NORMAL);
				}
			}, 200);
		}

		void smoothScrollTo(int height) {
			// Animates the layout height, since that height is what opens and closes the row.
			ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), height);
			animator.setDuration(300);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setVisibleHeight((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		}
	}

	/** The row under the list that spins while more is loading. */
	private static class LoadMoreFooter extends LinearLayout {
		static final int STATE_LOADING = 0;
		static final int STATE_COMPLETE = 1;
		static final int STATE_NO_MORE = 2;

		final ProgressBar progressBar;
		final TextView statusView;

		LoadMoreFooter(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int padding = dip(context, 12);
			setPadding(0, padding, 0, padding);
			progressBar = new ProgressBar(context);
			progressBar.setIndeterminate(true);
			int icon = dip(context, 24);
			addView(progressBar, new LayoutParams(icon, icon));
			statusView = statusText(context);
			statusView.setPadding(dip(context, 8), 0, 0, 0);
			addView(statusView);
			setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Starts hidden until a load starts.
			setState(STATE_COMPLETE, null);
		}

		void setState(int state, String text) {
			switch (state) {
				case STATE_LOADING:
					progressBar.setVisibility(VISIBLE);
					statusView.setText("正在加载...");
					setVisibility(VISIBLE);
					break;
				case STATE_NO_MORE:
					progressBar.setVisibility(GONE);
					statusView.setText(text != null ? text : "没有更多了");
					setVisibility(VISIBLE);
					break;
				default:
					// STATE_COMPLETE and any unknown state hide the whole row, which still counts
					// as a row in the wrapper.
					setVisibility(GONE);
					break;
			}
		}
	}

	private static class SimpleViewHolder extends ViewHolder {
		SimpleViewHolder(View itemView) {
			super(itemView);
		}
	}

	/** The adapter set on the list, with the header and footer rows around it. */
	private class WrapAdapter extends Adapter<ViewHolder> {
		final Adapter adapter;

		WrapAdapter(Adapter adapter) {
			this.adapter = adapter;
		}

		private int headerCount() {
			// The refresh header counts as a header while pull refresh is on.
			return (pullRefreshEnabled ? 1 : 0) + headerViews.size();
		}

		/** The adapter's position for a list position, or -1 for a header or footer row. */
		private int innerPosition(int position) {
			// With pull refresh on, 2 header views and 10 items, position 3 gives 0. Position 13
			// gives 10, which is out of range, so the result is -1.
			int inner = position - headerCount();
			return inner >= 0 && inner < adapter.getItemCount() ? inner : -1;
		}

		private boolean isInner(ViewHolder holder) {
			int type = holder.getItemViewType();
			// Any type outside the wrapper's own values and ranges belongs to the inner adapter.
			boolean header = type >= TYPE_HEADER_BASE && type < TYPE_HEADER_BASE + headerViews.size();
			boolean footer = type >= TYPE_FOOTER_BASE && type < TYPE_FOOTER_BASE + footerViews.size();
			return type != TYPE_REFRESH_HEADER && type != TYPE_LOAD_MORE && !header && !footer;
		}

		/** A header or footer view inflated without a parent gets the list's full width. */
		private ViewHolder rowHolder(View view) {
			// Views that already have layout params keep them.
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return new SimpleViewHolder(view);
		}

		@Override
		public int getItemCount() {
			// Example: pull refresh on, 2 headers, 10 items, 1 footer and loading enabled give 1 +
			// 2 + 10 + 1 + 1 = 15 rows.
			return headerCount() + adapter.getItemCount() + footerViews.size() + (loadingMoreEnabled ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position) {
			// Walks the sections in row order, taking each section's size off p; whatever is left
			// after the footers is the load-more row.
			int p = position;
			if (pullRefreshEnabled) {
				if (p == 0) {
					return TYPE_REFRESH_HEADER;
				}
				p--;
			}
			if (p < headerViews.size()) {
				return TYPE_HEADER_BASE + p;
			}
			p -= headerViews.size();
			if (p < adapter.getItemCount()) {
				return adapter.getItemViewType(p);
			}
			p -= adapter.getItemCount();
			if (p < footerViews.size()) {
				return TYPE_FOOTER_BASE + p;
			}
			return TYPE_LOAD_MORE;
		}

		@Override
		public long getItemId(int position) {
			int inner = innerPosition(position);
			// Header and footer rows have no stable id of their own.
			return inner >= 0 ? adapter.getItemId(inner) : NO_ID;
		}

		@SuppressWarnings("unchecked")
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_REFRESH_HEADER) {
				// Every refresh-header holder and every load-more holder wraps the same single
				// view.
				return new SimpleViewHolder(refreshHeader);
			}
			if (viewType == TYPE_LOAD_MORE) {
				return new SimpleViewHolder(loadMoreFooter);
			}
			if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
				return rowHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
			}
			if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footerViews.size()) {
				return rowHolder(footerViews.get(viewType - TYPE_FOOTER_BASE));
			}
			// Any other type belongs to the inner adapter and is created with the list as parent.
			return adapter.onCreateViewHolder(parent, viewType);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			int inner = innerPosition(position);
			// Header and footer rows are built once and have nothing to bind.
			if (inner >= 0) {
				adapter.onBindViewHolder(holder, inner);
			}
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
			// The span lookup is replaced only if a grid layout manager is already on the list
			// when this adapter is attached, so the layout manager must be set before setAdapter.
			if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
				final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
				final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
				grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						// Header and footer rows span every column; the adapter's rows keep its own lookup.
						int inner = innerPosition(position);
						return inner < 0 ? grid.getSpanCount() : lookup.getSpanSize(inner);
					}
				});
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewAttachedToWindow(ViewHolder holder) {
			// Attach, detach and recycle calls reach the inner adapter only for its own holders.
			if (isInner(holder)) {
				adapter.onViewAttachedToWindow(holder);
			} else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
				// Header and footer rows span every column.
				((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewDetachedFromWindow(ViewHolder holder) {
			if (isInner(holder)) {
				adapter.onViewDetachedFromWindow(holder);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewRecycled(ViewHolder holder) {
			if (isInner(holder)) {
				adapter.onViewRecycled(holder);
			}
		}
	}
}
