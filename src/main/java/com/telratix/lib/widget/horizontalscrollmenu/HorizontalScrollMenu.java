/*
 * Pairs a sideways-scrolling row of TextView items with a ViewPager of fragments below it, both
 * filled from a MenuAdapter by setAdapter. A tap on item i sets fromMenu and moves the pager to
 * page i. The pager's page listener then recolors the items, scrolls the row to center the current
 * one, reports the page to the adapter with fromMenu, and clears the flag, so a swipe is reported
 * with false.
 */
package com.telratix.lib.widget.horizontalscrollmenu;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of menu items that scrolls sideways, over the pages that belong to them. Tapping an item
 * shows its page; swiping the pages (unless setSwiped(false)) moves the highlight along. The
 * pages are fragments of the activity that holds this view.
 */
public class HorizontalScrollMenu extends LinearLayout {

	/**
	 * Text color of the current item; the other items are dark gray.
	 */
	private static final int COLOR_SELECTED = Color.parseColor("#FF7F00");

	private final HorizontalScrollView menuScroll;
	private final LinearLayout menuItems;
	private final SwipeViewPager pager;
	private MenuAdapter adapter;
	/**
	 * True only from a tap until the page listener that the tap causes has run.
	 */
	private boolean fromMenu;

	public HorizontalScrollMenu(Context context) {
		this(context, null);
	}

	public HorizontalScrollMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		menuScroll = new HorizontalScrollView(context);
		menuScroll.setHorizontalScrollBarEnabled(false);
		menuItems = new LinearLayout(context);
		menuScroll.addView(menuItems);
		addView(menuScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pager = new SwipeViewPager(context);
		// FragmentPagerAdapter places its fragments into the pager by the pager's id, so the pager
		// needs one; a generated id keeps two menus in one activity apart.
		pager.setId(View.generateViewId());
		// Height 0 with weight 1: the pager fills whatever height the menu row leaves.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				highlight(position);
				if (adapter != null) {
					adapter.onPageChanged(position, fromMenu);
				}
				fromMenu = false;
			}
		});
	}

	/** Whether the pages may be swiped; when not, only the menu changes them. */
	public void setSwiped(boolean swiped) {
		pager.swiped = swiped;
	}

	public void setAdapter(MenuAdapter adapter) {
		this.adapter = adapter;
		menuItems.removeAllViews();
		List<String> items = adapter.getMenuItems();
		// Menu items and fragments are matched by index: item i opens fragment i.
		final ArrayList<Fragment> fragments = adapter.getContentFragments();
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			TextView item = new TextView(getContext());
			item.setText(items.get(i));
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			item.setGravity(Gravity.CENTER);
			item.setPadding(padding, padding / 2, padding, padding / 2);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the current item does nothing. The pager would fire no page change,
					// so fromMenu would stay set and mislabel the next swipe.
					if (pager.getCurrentItem() != position) {
						fromMenu = true;
						// false jumps to the page without the sliding animation.
						pager.setCurrentItem(position, false);
					}
				}
			});
			menuItems.addView(item);
		}
		// Precondition: this view must live in a FragmentActivity, or this cast fails.
		FragmentActivity activity = (FragmentActivity) getContext();
		pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		// Colors the items for the page already shown, before any page change occurs.
		highlight(pager.getCurrentItem());
	}

	private void highlight(int position) {
		for (int i = 0; i < menuItems.getChildCount(); i++) {
			((TextView) menuItems.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : Color.DKGRAY);
		}
		// Skips the scrolling for a position beyond the items, as when there are fewer items than
		// pages.
		if (position < menuItems.getChildCount()) {
			View item = menuItems.getChildAt(position);
			// Centers the item. With item left 300, width 100 and row width 400, it scrolls to 300
			// - 150 = 150, which puts the item's middle at 200, the row's middle.
			menuScroll.smoothScrollTo(item.getLeft() - (menuScroll.getWidth() - item.getWidth()) / 2, 0);
		}
	}

	/** A ViewPager that can refuse swipes. */
	private static class SwipeViewPager extends ViewPager {
		boolean swiped = true;

		SwipeViewPager(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// When swiped is false, both methods refuse every touch, so the pager neither takes
			// gestures from its pages nor scrolls; setCurrentItem still works.
			return swiped && super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return swiped && super.onTouchEvent(ev);
		}
	}
}
