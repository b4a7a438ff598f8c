/*
 * Serves the city rows and their letter index from one list. getSections collects the distinct
 * first letters, and getPositionForSection and getSectionForPosition map between letters and rows
 * through them. getView calls both to decide whether a row opens its letter group. Nothing is
 * cached, so each of these calls rescans the whole list, and a change to the list shows on the
 * next call.
 */
package com.gardano.yzw.city;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities of CityChooseActivity, sorted by first letter; the first city of each letter shows
 * the letter above it. The letters are the sections AbLetterFilterListView jumps to.
 */
public class CityListAdapter extends BaseAdapter implements SectionIndexer {

	private Activity mActivity;
	private List<City> mList;

	public CityListAdapter(Activity activity, List<City> list) {
		mActivity = activity;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		float density = mActivity.getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(mActivity);
		row.setOrientation(LinearLayout.VERTICAL);
		City city = mList.get(position);
		// A row gets the header only when it is the first row with its letter. For letters A, A, B
		// the sections are [A, B]; position 1 maps to section 0, whose first row is 0, so row 1
		// gets no header.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			TextView letter = new TextView(mActivity);
			letter.setText(city.getFirstLetter());
			letter.setTextColor(Color.GRAY);
			letter.setBackgroundColor(0xFFEEEEEE);
			letter.setPadding((int) (12 * density), (int) (4 * density), 0, (int) (4 * density));
			row.addView(letter);
		}
		TextView name = new TextView(mActivity);
		name.setText(city.getName());
		name.setTextSize(16);
		name.setTextColor(Color.BLACK);
		name.setPadding((int) (12 * density), (int) (12 * density), 0, (int) (12 * density));
		row.addView(name);
		return row;
	}

	@Override
	public Object[] getSections() {
		// Letters keep the order in which they first appear, so the sections line up with the rows
		// only when the list is already sorted by letter, as City's compareTo sorts it.
		List<String> letters = new ArrayList<String>();
		for (City city : mList) {
			if (!letters.contains(city.getFirstLetter())) {
				letters.add(city.getFirstLetter());
			}
		}
		return letters.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		Object[] sections = getSections();
		if (section < 0 || section >= sections.length) {
			return 0;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (sections[section].equals(mList.get(i).getFirstLetter())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		Object[] sections = getSections();
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].equals(mList.get(position).getFirstLetter())) {
				return i;
			}
		}
		return 0;
	}
}
