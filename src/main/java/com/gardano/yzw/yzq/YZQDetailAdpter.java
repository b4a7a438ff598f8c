/*
 * Binds each YZQCommunity to a row inflated from item_yzq: name, add time and content into text
 * views, the logo into the icon, and the image list into a photo grid with its own adapter.
 */
package com.gardano.yzw.yzq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.community.ImageGridAdapter;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.util.ImgLoadUtil;

import java.util.List;

/**
 * The posts of one user on YZQDetailActivity (the personal page): author, time, text and photos
 * of each; the personal list carries no likes or comments, so their parts of the row stay hidden.
 */
public class YZQDetailAdpter extends BaseAdapter {

	private Context mContext;
	private List<YZQCommunity> mList;

	public YZQDetailAdpter(Context context, List<YZQCommunity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yzq, null);
			// Hiding these only at inflation is enough because a row handed back as convertView
			// was inflated by this same branch, and nothing here shows them again.
			for (int id : new int[] {R.id.ipyq_ll_zan, R.id.ipyq_ll_pinglun, R.id.lv_comment, R.id.tv_prise,
					R.id.ipyq_img_pinglun, R.id.ipyq_img_share, R.id.ipyq_img_shoucang, R.id.ipyq_tv_delete,
					R.id.ipyq_tv_show}) {
				convertView.findViewById(id).setVisibility(View.GONE);
			}
		}
		YZQCommunity c = mList.get(position);
		((TextView) convertView.findViewById(R.id.ipyq_tv_username)).setText(c.getName());
		((TextView) convertView.findViewById(R.id.ipyq_tv_time)).setText(c.getAdd_time());
		((TextView) convertView.findViewById(R.id.ipyq_tv_content)).setText(c.getContent());
		ImgLoadUtil.setImageDefaultUrl(c.getLogo(), (ImageView) convertView.findViewById(R.id.ipyq_iv_icon));
		GridView photos = (GridView) convertView.findViewById(R.id.ipyq_gv_photo);
		// A new ImageGridAdapter is built on every bind, so a recycled row's grid shows the photos
		// of the post now at this position.
		photos.setAdapter(new ImageGridAdapter(mContext, c.getImg_list()));
		// Not focusable, so the grid does not take focus from the list row it sits in.
		photos.setFocusable(false);
		return convertView;
	}
}
