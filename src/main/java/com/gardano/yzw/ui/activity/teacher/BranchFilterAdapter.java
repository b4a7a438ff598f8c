/*
 * Backs a grid of branch names where tapped cells are highlighted. The constructor copies the list
 * and gives each branch a false flag at the same index. getView colours each cell by its flag.
 * setSelectedPosition flips flags and then calls notifyDataSetChanged so the grid redraws.
 */
package com.gardano.yzw.ui.activity.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.Branch;

import java.util.List;
import java.util.Vector;

public class BranchFilterAdapter extends BaseAdapter{

	private Context context;
	private Vector<Branch> branches = new Vector<Branch>();
	/**
	 * Holds one flag per branch, at the same index as in branches. Both vectors keep the same
	 * size, so positions must lie in 0..size-1.
	 */
	private Vector<Boolean> selectedFlags = new Vector<Boolean>();
	/**
	 * Index of the one highlighted cell in single-select mode, or -1 when none is highlighted.
	 */
	private int selectedPosition = -1;
	private boolean multiSelect = false; //默认是可以单选
	
	public BranchFilterAdapter(Context context, List<Branch> branchList){
		this.context = context;
		this.branches.addAll(branchList);
		for(int i=0; i<branches.size(); i++){
			selectedFlags.add(false);
		}
	}

	@Override
	public int getCount() {
		return branches.size();
	}

	@Override
	public Object getItem(int position) {
		return branches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterViewHolder holder = null;
		if(convertView == null){
			holder = new FilterViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_teacherlist_filter, parent, false);
			holder.nameView = (TextView)convertView.findViewById(R.id.itf_cb);
			convertView.setTag(holder);
		}else{
			holder = (FilterViewHolder)convertView.getTag();
		}
		// A recycled view keeps the colours of its old row, so both branches below set the
		// background and text colour every time.
		holder.nameView.setText(branches.elementAt(position).getName());
		if(selectedFlags.elementAt(position)){
			holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.pink));
			holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.color_e1));
			holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	
	public boolean isPositionSelected(final int position){
		return selectedFlags.elementAt(position);
	}
	
	/**
	 * In single-select mode the previous cell is cleared first, then the tapped one is toggled.
	 * Example: with selectedPosition 2, tapping 5 clears 2, sets 5 and stores 5. Passing -1 only
	 * clears 2. Multi-select toggles one flag and leaves selectedPosition unchanged.
	 */
	public void setSelectedPosition(int position){
		if(multiSelect){
			selectedFlags.setElementAt(!selectedFlags.elementAt(position), position);
		}else{
			if(selectedPosition != -1){
				selectedFlags.setElementAt(false, selectedPosition);
			}
			if(position != -1){
				selectedFlags.setElementAt(selectedFlags.elementAt(position) ? false : true, position);
			}
			selectedPosition = position;
		}
		notifyDataSetChanged();
	}
	
	private class FilterViewHolder{
		
		TextView nameView;
	}

}
