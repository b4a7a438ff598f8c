/*
 * Feeds a FragmentPagerAdapter from a caller-supplied list: page position is the list index and
 * page count is the list size. The list is held by reference, not copied.
 */
package com.gardano.yzw.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public FragmentListAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
