/*
 * Binds one of two row shapes to a shared item layout, chosen by the type given to the
 * constructor. Type 1 expects ShowListTeacher items and shows title and content with the image
 * hidden. Type 2 expects ShowListCourse items whose content list holds text at index 0 and, when
 * present, an image URL at index 1. Tapping that image opens ImageViewerActivity. A ViewHolder
 * stored in each row's tag lets recycled rows skip the view lookups.
 */
package com.gardano.yzw;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.media.ImageViewerActivity;
import com.gardano.yzw.model.ShowListCourse;
import com.gardano.yzw.model.ShowListTeacher;
import com.gardano.yzw.util.ImgLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示层Adapter
 * 
 */
public class ShowListAdapter<T>
	extends BaseAdapter
{
	private List<T> list;
	
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * 类型1：老师主页list，2：课程list
	 */
	private int type;
	
	public ShowListAdapter(Context context,List<T> list, int type){
		this.context = context;
		this.list = list;
		this.type = type;
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only new rows are inflated and looked up. Recycled rows reuse the holder saved in their
		// tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_acd_list, null);
			holder.tvtitle = (TextView) convertView.findViewById(R.id.iacdl_tv_title);
			holder.tvcontent = (TextView) convertView.findViewById(R.id.iacdl_tv_content);
			holder.aiv = (ImageView) convertView.findViewById(R.id.iacdl_iv_image);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The item cast must match the type. For any type other than 1 or 2, a recycled row keeps
		// its previous contents.
		switch (type)
		{
		case 1:
			ShowListTeacher tsl = (ShowListTeacher) getItem(position);
			holder.tvtitle.setText(tsl.getTitle());
			holder.tvcontent.setText(tsl.getContent());
			holder.aiv.setVisibility(View.GONE);
			
			break;
		
		case 2:
			ShowListCourse sl = (ShowListCourse) getItem(position);
			holder.tvtitle.setText(sl.getTitle());
			List<String> l = sl.getContent();
			// A content list of two entries, text then URL, shows the text and loads the image
			// from the second entry. A list of one entry hides the image. The list needs at least
			// one entry, since index 0 is always read.
			if(l.size() > 1){
				holder.tvcontent.setText(l.get(0));
				holder.aiv.setVisibility(View.VISIBLE);
				ImgLoadUtil.setImageUrl(l.get(1), holder.aiv);
				// The URL is copied into a final local so the click listener can capture it. The
				// listener is set again on every bind, so a recycled row opens its current image.
				final String imgurl = l.get(1);
				holder.aiv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent i = new Intent(context, ImageViewerActivity.class);
						ArrayList<String> al = new ArrayList<String>();
						al.add(imgurl);
						// The viewer receives a one-element list and starts at index 0.
						i.putExtra("image_list", al);
						i.putExtra("position", 0);
						context.startActivity(i);
					}
				});
			}else{
				holder.aiv.setVisibility(View.GONE);
				holder.tvcontent.setText(l.get(0));
			}
			break;
		}
		return convertView;
	}
	
	private class ViewHolder{
		TextView tvtitle;
		TextView tvcontent;
		ImageView aiv;
	}
	
	

}
