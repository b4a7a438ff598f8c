/*
 * Placeholder list adapter that shows 15 rows of the item_yzq layout with no backing data. Rows
 * are recycled through a ViewHolder kept in each view's tag. Tapping the avatar opens
 * YZQDetailActivity with a fixed nickname, and the comment, share and favourite icons each show a
 * toast.
 */
package com.gardano.yzw.yzq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gardano.yzw.R;

import com.telratix.lib.util.ToastUtils;

/**
 * 这毕竟只是临时的效果的数据适配器
 */
public class YZQAdpter extends BaseAdapter {

	protected Context context;
	LayoutInflater mInflater;

	public YZQAdpter(Context ctx) {
		context = ctx;
	}

	@Override
	public int getCount() {
		// The count is fixed at 15, and getItem returns null for every position.
		return 15;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// On a new row, inflates with parent for layout params but does not attach, finds the four
		// icons once and caches them in the tag; recycled rows read the holder back.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_yzq, parent, false);
			vh.ivIcon = (ImageView) convertView.findViewById(R.id.ipyq_iv_icon);
			vh.ivPinglun = (ImageView) convertView.findViewById(R.id.ipyq_img_pinglun);
			vh.ivShare = (ImageView) convertView.findViewById(R.id.ipyq_img_share);
			vh.ivShoucang = (ImageView) convertView.findViewById(R.id.ipyq_img_shoucang);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		//头像
		vh.ivIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The detail screen gets the same nickname whichever row was tapped.
				b.putString("nickname", "测试用户");
				Intent i = new Intent(context , YZQDetailActivity.class);
				i.putExtras(b);
				context.startActivity(i);
			}
		});
		//评论
		vh.ivPinglun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.show("评论");
			}
		});
		//分享
		vh.ivShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.show("分享");
			}
		});
		//收藏
		vh.ivShoucang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.show("收藏");
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView ivIcon, ivPinglun, ivShare, ivShoucang;
	}

}
