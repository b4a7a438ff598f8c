/*
 * A ViewPager whose swipe paging is off until setScanScroll(true) is called. While it is off, the
 * pager neither handles nor intercepts touches, which leaves them to its children.
 */
package com.telratix.lib.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 
 * 可关闭左右滑动的ViewPaper
 * 
 */
public class NoScrollViewPaper extends ViewPager {



	public NoScrollViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollViewPaper(Context context) {
		this(context, null);
	}
	
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		//API 11及以下ViewPager中嵌入ViewPager的处理
		if(Build.VERSION.SDK_INT <= 11){
			// On API 11 and below, a nested ViewPager child counts as scrollable, so the outer
			// pager leaves the horizontal drag to it.
			if (v != this && (v instanceof ViewPager)) {   
				//v不是自己并且v是一个ViewPager 则可以滑动
				return true;
			}
		}
		return super.canScroll(v, checkV, dx, x, y);
	}


	// 设置是否可以左右滑动
	private boolean scanScroll = false;

	// 设置是否可以左右滑动
	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While paging is disabled, returning false means the pager consumes no touch and cannot
		// be dragged to another page.
		return scanScroll ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scanScroll ? super.onInterceptTouchEvent(event) : false;
	}
}
