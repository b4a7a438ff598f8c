/*
 * Adapts a list of regions to rows that show each region's area name followed by its branch count
 * in parentheses. The list passed in is kept and read directly, and each position's id is the
 * position itself.
 */
package com.gardano.yzw.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.model.BranchRegion;

import java.util.List;

/**
 * 区域列表展示的Adapter
 * 
 */
public class RegionAdapter extends BaseAdapter {

	private Context context;
	private List<BranchRegion> list;
	
	

	/**
	 * list must be non-null, because getCount and getView read it without a check.
	 */
	public RegionAdapter(Context context, List<BranchRegion> list) {
		super();
		this.context = context;
		this.list = list;
		LogUtils.SystemOut("adapter");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a fresh row and fills its holder.
		ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_region, null);
			holder.llRegion = (LinearLayout) convertView.findViewById(R.id.llRegion); 
			holder.tvRegionName = (TextView) convertView.findViewById(R.id.tvRegionName);
			holder.tvRegionBranchNo = (TextView) convertView.findViewById(R.id.tvRegionBranchNo);			
			BranchRegion br = list.get(position);		
			
			holder.tvRegionName.setText(br.getArea());
			// The branch count is wrapped in parentheses, so 5 shows as "(5)".
			holder.tvRegionBranchNo.setText("("+br.getBranch_num() +")");

			// The holder is stored as the row's tag, though getView never reads it back.
			convertView.setTag(holder);
		return convertView;
	}	
	
	private class ViewHolder {
		LinearLayout llRegion;
		TextView tvRegionName;
		TextView tvRegionBranchNo;
	}

}
