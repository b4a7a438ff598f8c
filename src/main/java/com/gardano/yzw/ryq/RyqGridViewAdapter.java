/*
 * Backs the honor wall's grid from a list of RYQHonor. Each new cell is inflated from
 * item_ryq_grid once, and its two views are cached in a ViewHolder stored as the view's tag, so
 * recycled cells skip the findViewById lookups.
 */
package com.gardano.yzw.ryq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.model.RYQHonor;
import com.gardano.yzw.util.ImgLoadUtil;

import java.util.List;

/**
 * The honor wall's grid: each honor as its certificate photo over its prize name; the item is the
 * RYQHonor itself, which RYQActivity opens on a tap.
 */
public class RyqGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<RYQHonor> mList;

	public RyqGridViewAdapter(Context context, List<RYQHonor> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView expect a non-null list and an in-range
		// position.
		return mList == null ? 0 : mList.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ryq_grid, null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iryqg_iv_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.iryqg_tv_name);
			// The tag must be set here, or the else branch below would get null back from getTag
			// and fail on the holder's fields.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RYQHonor honor = mList.get(position);
		// Name and image are both set on every call, so a recycled cell never keeps the previous
		// honor's content.
		holder.tvName.setText(honor.getPrize_name());
		ImgLoadUtil.setImageDefaultUrl(honor.getPrize_img(), holder.ivImg);
		return convertView;
	}

	/**
	 * Caches only the two views of one cell; it is reached through the cell's tag.
	 */
	private class ViewHolder {
		ImageView ivImg;
		TextView tvName;
	}
}
