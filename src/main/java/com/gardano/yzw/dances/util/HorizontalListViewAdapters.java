/*
 * Supplies a horizontal list with one row per element, each row showing a name and a logo image,
 * with one position marked as selected. The list object is held untyped and cast to a List for
 * counting and lookup. getView recycles rows through a ViewHolder kept in the view tag. The type
 * fixed at construction decides whether elements are read as Dance or CourseListBean, and
 * setSelectIndex moves the highlight, which shows when rows are next bound.
 */
package com.gardano.yzw.dances.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.dances.CourseListBean;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.model.Dance;

import java.util.List;

/**
 * Adapter for a horizontal list. T must be a java.util.List at runtime, because getCount and
 * getItem cast it. Type 0 binds Dance items, type 1 (the three-argument constructor)
 * CourseListBean items; other types bind nothing.
 */
public class HorizontalListViewAdapters<T> extends BaseAdapter{
	private T mlist;
	private int selectIndex = 0;
	private Context mContext;
	private LayoutInflater mInflater;
	private int type = -1;
	public HorizontalListViewAdapters(Context context, T list, int select) {
		// The three-argument form fixes the type at 1, so its elements are bound as
		// CourseListBean.
		this(context, list, select, 1);
	}

	public HorizontalListViewAdapters(Context context, T list, int select, int Type) {
		this.type = Type;
		this.mContext = context;
		this.mlist = list;
		// The incoming select is one-based: select 3 highlights position 2, and select 0 gives -1,
		// which matches no row.
		this.selectIndex = select - 1;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return ((List<?>) mlist).size();
	}

	@Override
	public Object getItem(int position) {
		return ((List<?>) mlist).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_yuyue_dances,null);
			holder.mImage = (ImageView)convertView.findViewById(R.id.ayl_i_hlv_iv_courselogo);
			holder.mTitle = (TextView)convertView.findViewById(R.id.ayl_i_hlv_tv_coursename);
			// The holder is stored on the view's tag so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();		
		}
		// Both branches are needed because a recycled row keeps the selected state it had for its
		// previous position.
		if (position == selectIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}
		//判断type设置数据
		if(type==0){
			Dance d = (Dance)getItem(position);
			holder.mTitle.setText(d.getName());
			ImgLoadUtil.setImageDefaultUrl(  d.getLogo(), holder.mImage);
		} else if (type == 1) {
			CourseListBean c = (CourseListBean) getItem(position);
			holder.mTitle.setText(c.getName());
			ImgLoadUtil.setImageDefaultUrl(c.getLogo(), holder.mImage);
		}
		
		
		return convertView;
	}
	
	/**
	 * Unlike the constructor, this takes a zero-based position with no adjustment.
	 */
	public void setSelectIndex(int i) {   
        selectIndex = i;   
    }   
	private static class ViewHolder{
		private ImageView mImage;
		private TextView mTitle;
	}
	

}
