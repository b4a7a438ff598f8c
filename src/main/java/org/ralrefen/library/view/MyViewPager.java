package org.ralrefen.library.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that, once startAutoFlowTimer is called, moves to the next page every few seconds.
 * The flow pauses while a finger is on the pager and stops when the view leaves the window.
 */
public class MyViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	private static final long FLOW_INTERVAL = 3000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mAutoFlow;

	private final Runnable mFlowTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			mHandler.postDelayed(this, FLOW_INTERVAL);
		}
	};

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * smoothScroll other than 0 animates the move.
	 */
	public void setCurrentItem(int item, int smoothScroll) {
		setCurrentItem(item, smoothScroll != 0);
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		mHandler.removeCallbacks(mFlowTask);
		mHandler.postDelayed(mFlowTask, FLOW_INTERVAL);
	}

	private void stopAutoFlowTimer() {
		mAutoFlow = false;
		mHandler.removeCallbacks(mFlowTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mAutoFlow) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				mHandler.removeCallbacks(mFlowTask);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mHandler.removeCallbacks(mFlowTask);
				mHandler.postDelayed(mFlowTask, FLOW_INTERVAL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoFlowTimer();
		super.onDetachedFromWindow();
	}
}
