package com.telratix.lib.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for banners that turns to the next page by itself once startAutoScroll is called.
 * The turning pauses while the user touches the pager and while it is off the window.
 */
public class BannerViewPager extends ViewPager {

	/** Told of page changes (the ViewPager listener under the banner's name). */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int interval = 3000;
	private int step = 1;
	private boolean autoScroll;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (autoScroll && adapter != null && adapter.getCount() > 1) {
				int item = getCurrentItem() + step;
				setCurrentItem(item >= adapter.getCount() ? 0 : item, true);
			}
			schedule();
		}
	};

	public BannerViewPager(Context context) {
		super(context);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A looping adapter (Integer.MAX_VALUE pages, see DanceListFragment.BannerPagerAdapter) draws
	 * its banners away from its first pages: it starts on page 720720, which shows the first banner
	 * of up to 16 and is close enough to the first pages for ViewPager to reach at once.
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null && adapter.getCount() == Integer.MAX_VALUE) {
			setCurrentItem(720720, false);
		}
	}

	/** Turns step pages every intervalMillis milliseconds. */
	public void setAutoScroll(int intervalMillis, int step) {
		this.interval = intervalMillis;
		this.step = step;
	}

	public void startAutoScroll() {
		autoScroll = true;
		schedule();
	}

	private void schedule() {
		handler.removeCallbacks(next);
		if (autoScroll) {
			handler.postDelayed(next, interval);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			handler.removeCallbacks(next);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			schedule();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
