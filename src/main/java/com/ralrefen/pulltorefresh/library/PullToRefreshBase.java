package com.ralrefen.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralrefen.pulltorefresh.library.internal.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a scrollable view T: pulling it down at its top (or up at its bottom, as the Mode
 * allows) reveals a header (footer); released far enough, it refreshes: the header stays shown and
 * the listener is told, until onRefreshComplete hides it again. Children given in a layout go
 * into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Which ends may be pulled.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * Told of every refresh, from either end.
	 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Told of refreshes separately for each end.
	 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/** The list moves one pixel for every two the finger moves. */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION = 200;

	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	/** The end being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentPullEnd = Mode.PULL_FROM_START;
	private State mState = State.RESET;

	private float mInitialMotionX;
	private float mInitialMotionY;
	private float mLastMotionY;
	private boolean mIsBeingDragged;
	private ValueAnimator mScrollAnimator;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new LoadingLayout(context, false);
		mFooterLayout = new LoadingLayout(context, true);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		super.addView(mHeaderLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		super.addView(mFooterLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Makes the view to wrap; attrs are those of this view in its layout.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view is scrolled to its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view is scrolled to its end, so a pull up may begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Layout children go into the refreshable view, which must then be a ViewGroup that takes
	 * them.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/**
	 * The labels set through the result apply to the header, the footer or both.
	 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart) {
			proxy.layouts.add(mHeaderLayout);
		}
		if (includeEnd) {
			proxy.layouts.add(mFooterLayout);
		}
		return proxy;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Ends a refresh: the header or footer slides away.
	 */
	public void onRefreshComplete() {
		if (mState == State.REFRESHING) {
			setState(State.RESET);
		}
	}

	/** Whether the header is (partly) pulled into view, as during a pull-down refresh. */
	public boolean isHeaderShown() {
		return getScrollY() < 0;
	}

	/** Whether the footer is (partly) pulled into view, as during a pull-up refresh. */
	public boolean isFooterShown() {
		return getScrollY() > 0;
	}

	/**
	 * The list fills this view; header and footer sit outside it, above and below, until pulled
	 * in. Each may be pulled in up to half this view's height.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final int maximumPull = Math.round(h / FRICTION);
		final int headerHeight = Math.max(maximumPull, mHeaderLayout.getContentSize());
		final int footerHeight = Math.max(maximumPull, mFooterLayout.getContentSize());
		final int height = h;
		post(new Runnable() {
			@Override
			public void run() {
				mHeaderLayout.getLayoutParams().height = headerHeight;
				mFooterLayout.getLayoutParams().height = footerHeight;
				mRefreshableViewWrapper.getLayoutParams().height = height;
				setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
				requestLayout();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mInitialMotionX = event.getX();
			mInitialMotionY = mLastMotionY = event.getY();
			mIsBeingDragged = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - mInitialMotionY;
			float dx = event.getX() - mInitialMotionX;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
				if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					startDrag(Mode.PULL_FROM_START, event.getY());
				} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					startDrag(Mode.PULL_FROM_END, event.getY());
				}
			}
		}
		return mIsBeingDragged;
	}

	private void startDrag(Mode end, float y) {
		mCurrentPullEnd = end;
		mInitialMotionY = mLastMotionY = y;
		mIsBeingDragged = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. an empty list.
			mInitialMotionX = event.getX();
			mInitialMotionY = mLastMotionY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				return onInterceptTouchEvent(event);
			}
			mLastMotionY = event.getY();
			pullEvent();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBeingDragged) {
				return false;
			}
			mIsBeingDragged = false;
			if (mState == State.RELEASE_TO_REFRESH
					&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
				setState(State.REFRESHING);
			} else {
				setState(State.RESET);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Moves this view with the finger and switches between "pull" and "release" as the header
	 * (footer) content is fully revealed.
	 */
	private void pullEvent() {
		int newScroll;
		int contentSize;
		if (mCurrentPullEnd == Mode.PULL_FROM_START) {
			newScroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			contentSize = mHeaderLayout.getContentSize();
		} else {
			newScroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			contentSize = mFooterLayout.getContentSize();
		}
		int maximumPull = Math.round(getHeight() / FRICTION);
		newScroll = Math.max(-maximumPull, Math.min(maximumPull, newScroll));
		cancelScrollAnimation();
		scrollTo(0, newScroll);
		if (newScroll != 0) {
			if (mState != State.PULL_TO_REFRESH && contentSize >= Math.abs(newScroll)) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && contentSize < Math.abs(newScroll)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private LoadingLayout currentLayout() {
		return mCurrentPullEnd == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
	}

	private void setState(State state) {
		mState = state;
		switch (state) {
		case RESET:
			mIsBeingDragged = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			smoothScrollTo(0);
			break;
		case PULL_TO_REFRESH:
			currentLayout().pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			currentLayout().releaseToRefresh();
			break;
		case REFRESHING:
			currentLayout().refreshing();
			boolean fromStart = mCurrentPullEnd == Mode.PULL_FROM_START;
			smoothScrollTo(fromStart ? -mHeaderLayout.getContentSize() : mFooterLayout.getContentSize());
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh(this);
			} else if (mOnRefreshListener2 != null) {
				if (fromStart) {
					mOnRefreshListener2.onPullDownToRefresh(this);
				} else {
					mOnRefreshListener2.onPullUpToRefresh(this);
				}
			}
			break;
		}
	}

	private void cancelScrollAnimation() {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
			mScrollAnimator = null;
		}
	}

	private void smoothScrollTo(int y) {
		cancelScrollAnimation();
		if (getScrollY() == y) {
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mScrollAnimator.setDuration(SCROLL_DURATION);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	/**
	 * Passes each label setting on to several loading layouts.
	 */
	private static class LoadingLayoutProxy implements ILoadingLayout {
		final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout layout : layouts) {
				layout.setLastUpdatedLabel(label);
			}
		}

		@Override
		public void setLoadingDrawable(Drawable imageDrawable) {
			for (LoadingLayout layout : layouts) {
				layout.setLoadingDrawable(imageDrawable);
			}
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setPullLabel(pullLabel);
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setRefreshingLabel(refreshingLabel);
			}
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setReleaseLabel(releaseLabel);
			}
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			for (LoadingLayout layout : layouts) {
				layout.setTextTypeface(tf);
			}
		}
	}
}
