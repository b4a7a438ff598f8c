package com.telratix.lib.widget.horizontalscrollmenu;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * What a HorizontalScrollMenu shows: the menu items and, in the same order, one page each.
 */
public abstract class MenuAdapter {

	public abstract List<String> getMenuItems();

	public abstract ArrayList<Fragment> getContentFragments();

	/**
	 * The page at position is now shown; arrange is true when a tap on its menu item brought it,
	 * false when the pages were swiped.
	 */
	public abstract void onPageChanged(int position, boolean arrange);
}
