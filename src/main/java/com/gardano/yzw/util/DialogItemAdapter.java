/*
 * Backs a list or grid of bottom-dialog items in one of two layouts chosen at construction: plain
 * titles, or an icon with text. getView inflates the layout for the type once per recycled row and
 * caches its child views in a ViewHolder stored as the row's tag.
 */
package com.gardano.yzw.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.ShareIconText;

import java.util.List;

public class DialogItemAdapter<T> extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<T> items;
	/**
	 * Type 1 expects String items and the title-only layout; type 2 expects ShareIconText items
	 * and the text-plus-icon layout. Only these two values are handled.
	 */
	private int type;
	
	public DialogItemAdapter(Context context,List<T> items,int type) { //确定item项布局
		this.context = context;
		this.items = items;
		this.type = type;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Because type is fixed for the adapter, a recycled convertView always carries the holder
		// for the same layout, so reusing its tag without inflating again is valid.
		if(convertView==null) {
			holder = new ViewHolder();
			if(type==1) {
				convertView = inflater.inflate(
						R.layout.dialog_bottom_item_tv, null,false);
				holder.titleView = (TextView) convertView.findViewById(R.id.dbit_tv_title);
			} else if(type==2) {
				convertView = inflater.inflate(
						R.layout.dialog_bottom_item_tviv, null,false);
				holder.textView = (TextView) convertView.findViewById(R.id.dbiti_tv_text);
				holder.iconView = (ImageView) convertView.findViewById(R.id.dbiti_iv_icon);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 对holder内的子View进行赋值
		if(type==1) {
			String title = (String) getItem(position);
			holder.titleView.setText(title);
		}else if(type==2) {
			ShareIconText item= (ShareIconText)getItem(position);
			holder.textView.setText(item.getSharename());
			holder.iconView.setImageResource(item.getShareicon());
		}
		
		return convertView;
	}
	
	//与item一一对应
	private class ViewHolder {
		TextView titleView;
		TextView textView;
		ImageView iconView;
	}

}
