package org.ralrefen.library.view;

import android.content.Context;
import android.util.AttributeSet;

import com.telratix.lib.widget.BannerViewPager;

/**
 * The banner pager under its older name: startAutoFlowTimer starts the banner's turning to the
 * next page every few seconds.
 */
public class MyViewPager extends BannerViewPager {

	public interface OnPageChangeListener extends BannerViewPager.OnPageChangeListener {
	}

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
		startAutoScroll();
	}
}
