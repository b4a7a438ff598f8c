/*
 * Feeds a two-level IphoneTreeView. Each group is a label from the groups list, and its rows are
 * the Classes objects in the matching row of the children array. Group rows and the pinned header
 * are both filled by configureHeader, so they show the same text. Child rows are built in code on
 * every call, each with two lines of text summing up one class.
 */
package com.gardano.yzw.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.model.Classes;

import org.ralrefen.library.view.IphoneTreeView;

import java.util.List;

/**
 * The time slots of ClassListActivity: one group per weekday name (groups), its classes the rows
 * of children[group]; the pinned header of the IphoneTreeView shows the group on top.
 */
public class ExpListAdapter extends BaseExpandableListAdapter implements IphoneTreeView.HeaderAdapter {

	private Context mContext;
	private IphoneTreeView mTreeView;
	/**
	 * Row i holds the children of group i and must line up with mGroups. A null row means no
	 * children, and every element must be a Classes, because getChildView casts it.
	 */
	private Object[][] mChildren;
	private List<String> mGroups;

	public ExpListAdapter(Context context, IphoneTreeView treeView, Object[][] children, List<String> groups) {
		mContext = context;
		mTreeView = treeView;
		mChildren = children;
		mGroups = groups;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null row counts as zero children, so the list requests no children from it.
		return mChildren[groupPosition] == null ? 0 : mChildren[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions double as ids, so a child id is unique only within its group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is not reused; every group row inflates a new header layout.
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_constact_head_view, parent, false);
		configureHeader(view, groupPosition);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Classes c = (Classes) getChild(groupPosition, childPosition);
		float density = mContext.getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);
		// The padding is 12dp left and right and 8dp top and bottom, converted with the screen
		// density. At density 2.0 that is 24px and 16px.
		row.setPadding((int) (12 * density), (int) (8 * density), (int) (12 * density), (int) (8 * density));
		TextView name = new TextView(mContext);
		// Fields are joined with two spaces, and string concatenation prints a null field as the
		// text null.
		name.setText(c.getClass_name() + "  " + c.getWhen_lesson());
		name.setTextColor(Color.BLACK);
		// setTextSize with a plain float is in sp.
		name.setTextSize(15);
		row.addView(name);
		TextView info = new TextView(mContext);
		// For example: teacher, start, ￥ and the amount, then enrolled over capacity, such as
		// 12/20.
		info.setText(c.getTeacher_name() + "  " + c.getStart_lesson() + "  ￥" + c.getAmount() + "  "
				+ c.getPupils_num() + "/" + c.getPupils_max());
		info.setTextColor(Color.GRAY);
		row.addView(info);
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Used both by getGroupView and by the tree view's pinned header; it writes the group label
	 * into fchv_tv_group.
	 */
	@Override
	public void configureHeader(View header, int groupPosition) {
		((TextView) header.findViewById(R.id.fchv_tv_group)).setText(mGroups.get(groupPosition));
	}
}
