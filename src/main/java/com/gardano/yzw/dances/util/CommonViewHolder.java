package com.gardano.yzw.dances.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.util.ImgLoadUtil;

/**
 * The views of one row of a CommonAdapter, looked up once by id and kept in the row's tag.
 */
public class CommonViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;
	private final Context context;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.context = context;
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		this.convertView.setTag(this);
	}

	/**
	 * The holder of a recycled row, or a new row inflated from layoutId.
	 */
	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId);
		}
		return (CommonViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public CommonViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	/**
	 * colorRes is a colour resource id.
	 */
	public CommonViewHolder setText(int viewId, String text, int colorRes) {
		TextView tv = (TextView) getView(viewId);
		tv.setText(text);
		tv.setTextColor(context.getResources().getColor(colorRes));
		return this;
	}

	public CommonViewHolder setImageUrl(int viewId, String url) {
		ImgLoadUtil.setImageUrl(url, (ImageView) getView(viewId));
		return this;
	}
}
