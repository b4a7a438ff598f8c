/*
 * Subclasses supply only convert. getView gets a row holder from CommonViewHolder, which reuses
 * the recycled row or inflates layoutId, and then hands convert the item at that position.
 */
package com.gardano.yzw.dances.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows all come from one layout; convert binds item t to a row.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	private final int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, layoutId);
		convert(holder, getItem(position), position, holder.getConvertView(), parent);
		// The holder's own row is returned, which is the recycled convertView when one was passed
		// in.
		return holder.getConvertView();
	}

	public abstract void convert(CommonViewHolder holder, T t, int position, View convertView,
			ViewGroup parent);
}
