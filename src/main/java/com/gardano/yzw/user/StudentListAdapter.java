/*
 * Maps a list of Student records to list rows, each showing a name, a logo and an optional check
 * box. getView reuses row views through a ViewHolder kept as the view tag and rebinds every field,
 * so recycled rows show the right student. Check state is kept in a static map keyed by row
 * position, and other screens can read or replace it through the static accessors.
 */
package com.gardano.yzw.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.util.ImgLoadUtil;

import java.util.HashMap;
import java.util.List;

public class StudentListAdapter extends BaseAdapter {
	private Context nContext;
	private List<Student> nList;
	private LayoutInflater nInflater;
	/**
	 * Static, so each new adapter replaces the one map that all instances and the static accessors
	 * share.
	 */
	private static HashMap<Integer,Boolean> isSelected;
	/**
	 * Defaults to showing the check box; only the three-argument constructor can hide it.
	 */
	private boolean isShowCheckbox = true;
	public StudentListAdapter(Context pContext,List<Student> pList){
		nContext = pContext;
		nList = pList;
		nInflater = LayoutInflater.from(pContext);
		isSelected = new HashMap<Integer, Boolean>();
		
	}
	
	@SuppressLint("UseSparseArrays")
	public StudentListAdapter(Context pContext,List<Student> pList,boolean isShowCheckbox){
		nContext = pContext;
		nList = pList;
		nInflater = LayoutInflater.from(pContext);
		isSelected = new HashMap<Integer, Boolean>();
		this.isShowCheckbox = isShowCheckbox;
	}

	@Override
	public int getCount() {
		return nList.size();
	}

	@Override
	public Object getItem(int position) {
		return nList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated only when no recycled view is passed in; otherwise its holder is
		// read back from the tag.
		if( convertView == null){
			vh = new ViewHolder();
			convertView = nInflater.inflate(R.layout.item_list_student, null, false);
			vh.iv = (ImageView) convertView.findViewById(R.id.ils_iv_logo);
			vh.tv = (TextView) convertView.findViewById(R.id.ils_tv_name);
			vh.cb = (CheckBox) convertView.findViewById(R.id.ils_cb);
			convertView.setTag(vh);
		}else
			vh  = (ViewHolder) convertView.getTag();
		
		Student s = (Student) getItem(position);
		vh.tv.setText(s.getName());
		ImgLoadUtil.setImageUrl(s.getLogo(), vh.iv);
		if( isShowCheckbox)
			vh.cb.setVisibility(View.VISIBLE);
		else
			vh.cb.setVisibility(View.GONE);
		// Positions that are missing from the map, or mapped to null or false, show unchecked;
		// Boolean.TRUE.equals avoids unboxing a null value.
		vh.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		
		return convertView;
	}
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	/**
	 * Replaces the map shared by every adapter instance; rows show the new state the next time
	 * getView binds them.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		StudentListAdapter.isSelected = isSelected;
	}
	
	public class ViewHolder{
		ImageView iv;
		TextView tv;
		CheckBox cb;
	}

}
