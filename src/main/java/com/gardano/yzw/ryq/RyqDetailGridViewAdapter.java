/*
 * Backs a grid from a plain list of strings. Each cell inflates item_ryq_grid and chooses its look
 * by the type fixed at construction, so a single adapter never mixes photos and videos.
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
import com.gardano.yzw.util.ImgLoadUtil;

import java.util.List;

/**
 * The photos (type 1) or videos (type 2) of one honor in RYQDetailActivity's grids: a photo shows
 * its picture, a video the play mark over its number.
 */
public class RyqDetailGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	private int mType;

	public RyqDetailGridViewAdapter(Context context, List<String> list, int type) {
		mContext = context;
		mList = list;
		mType = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly, so they expect
		// a non-null list and an in-range position.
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
		// Recycled cells are reused as they are, which is why both branches below always set the
		// text: a reused photo cell must not keep an old video label.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ryq_grid, null);
		}
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.iryqg_iv_img);
		TextView tvName = (TextView) convertView.findViewById(R.id.iryqg_tv_name);
		// Any type other than 2, including 0, takes the photo branch.
		if (mType == 2) {
			ivImg.setImageResource(R.drawable.ic_play_video);
			// Labels count from 1: position 0 shows 视频1, and position 2 shows 视频3.
			tvName.setText("视频" + (position + 1));
		} else {
			ImgLoadUtil.setImageDefaultUrl(mList.get(position), ivImg);
			tvName.setText("");
		}
		return convertView;
	}
}
