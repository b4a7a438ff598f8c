/*
 * Turns a list of Dance into tab cells. getView inflates a cell or reuses one through the
 * ViewHolder kept in its tag, styles it by comparing its position with selectIndex, and sets the
 * title width. The constructor takes the selection 1-based and stores it 0-based, while
 * setSelectIndex stores its 0-based index as given.
 */
package com.gardano.yzw.dances.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.model.Dance;

import java.util.List;

/**
 * Horizontal list of dance tabs, each width pixels wide; the selected tab is pink, the others black.
 */
public class DanceHomeListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Dance> mlist;
	private int width;
	private int selectIndex;

	/**
	 * selectindex is 1-based: 1 selects the first tab.
	 */
	public DanceHomeListAdapter(Context context, List<Dance> list, int selectindex, int width) {
		mContext = context;
		mlist = list;
		// For example, selectindex 1 stores 0, so the first tab is pink; selectindex 0 stores -1,
		// which matches no position, so no tab is selected.
		selectIndex = selectindex - 1;
		this.width = width;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.hlv_item_normaldances, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.hind_tv_dancename);
			holder.tvDanceId = (TextView) convertView.findViewById(R.id.hind_tv_danceid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the colour and the selected state, since a reused cell would otherwise
		// keep the styling of the tab it showed before.
		if (position == selectIndex) {
			convertView.setSelected(true);
			holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.pink));
		} else {
			convertView.setSelected(false);
			holder.mTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
		Dance d = mlist.get(position);
		// The width is in pixels and is applied to the title, not to the whole cell.
		holder.mTitle.setLayoutParams(new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		holder.mTitle.setText(d.getName());
		holder.tvDanceId.setText(d.getDance_id());
		return convertView;
	}

	/**
	 * 0-based; the caller refreshes the list.
	 */
	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	private static class ViewHolder {
		private TextView mTitle;
		private TextView tvDanceId;
	}
}
