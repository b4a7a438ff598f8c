/*
 * Supplies grid cells for a bottom dialog from a list given at construction, choosing one of two
 * item layouts by the mode number. getView inflates a layout only when no recycled view arrives,
 * caches its child views in a holder stored as the view tag, then fills them from the item at that
 * position. Items must be Strings in the text mode and ShareIconText in the icon mode, because
 * getView casts each item to that type.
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
import com.gardano.yzw.model.ShareIconText;

import java.util.List;

/** 底部对话框的GridView适配器：type为1时显示文字，type为2时显示分享图标和名称 */
public class DialogBottomGridViewAdapter<T> extends BaseAdapter {

	/**
	 * Stored by reference, so changes to the caller's list show up in the grid after the adapter
	 * is told its data changed.
	 */
	private List<T> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Fixed at construction and decides both which layout is inflated and which holder fields are
	 * filled.
	 */
	private int type;

	public DialogBottomGridViewAdapter(Context context, List<T> mList, int type) {
		this.mContext = context;
		this.mList = mList;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);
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
		// Uses the position as the id, so ids follow list order and are not stable across edits.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null view means nothing can be recycled, so inflate once and look up the child views
		// once.
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == 1) {
				// A null root with attach false gives a detached view that the grid adds itself.
				convertView = mInflater.inflate(R.layout.dialog_bottom_item_tv,
						null, false);
				holder.tvtitle = (TextView) convertView
						.findViewById(R.id.dbit_tv_title);
			} else if (type == 2) {
				convertView = mInflater.inflate(
						R.layout.dialog_bottom_item_tviv, null, false);
				holder.tvsharename = (TextView) convertView
						.findViewById(R.id.dbiti_tv_text);
				holder.ivshareicon = (ImageView) convertView
						.findViewById(R.id.dbiti_iv_icon);
			}

			// The tag carries the holder, so a recycled view skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder fields for the other mode stay null, so only the fields that match this mode
		// are filled.
		if (type == 1) {
			String title = (String) getItem(position);
			holder.tvtitle.setText(title);
		} else if (type == 2) {
			// The icon is set from a drawable resource id carried by the item.
			ShareIconText sit = (ShareIconText) getItem(position);
			holder.tvsharename.setText(sit.getSharename());
			holder.ivshareicon.setImageResource(sit.getShareicon());
		}

		return convertView;
	}

	/**
	 * Caches the child views of one cell, and only the fields that match the mode are filled.
	 */
	private class ViewHolder {
		TextView tvtitle;
		TextView tvsharename;
		ImageView ivshareicon;
	}

}
