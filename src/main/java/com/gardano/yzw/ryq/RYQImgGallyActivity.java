/*
 * Inflates a gallery screen and looks up its image, gallery and four text views, without attaching
 * an adapter or listeners. The nested adapter holds a context, an integer list and an inflater,
 * but reports zero items and returns null for every item and view, so nothing it holds is ever
 * displayed.
 */
package com.gardano.yzw.ryq;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;

import java.util.ArrayList;
import java.util.List;

public class RYQImgGallyActivity extends BaseTitleActivity
{
	private ImageView mImageView;
	private TextView mtvshuban;
	private TextView mtvhengban;
	private TextView mtvjiangbei;
	private TextView mtvjiangpai;
	private Gallery mGallery;	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ryqimggally);
		
		mImageView=(ImageView)findViewById(R.id.aryqig_iv);
		mGallery=(Gallery)findViewById(R.id.aryqig_gallery);
		mtvshuban=(TextView)findViewById(R.id.aryqig_tv_shuban);
		mtvhengban=(TextView)findViewById(R.id.aryqig_tv_henban);
		mtvjiangbei=(TextView)findViewById(R.id.aryqig_tv_jiangbei);
		mtvjiangpai=(TextView)findViewById(R.id.aryqig_tv_jiangpai);
		
		new ArrayList<Integer>();
	}
	/**
	 * Every query returns zero or null regardless of the list given to the constructor.
	 */
	private class GalleryAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<Integer> mList; 
		private LayoutInflater mInflater;
		public GalleryAdapter(Context context,List<Integer> list)
		{
			mContext=context;
			mList=list;
			mInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() 
		{
			return 0;
		}
		@Override
		public Object getItem(int position) 
		{
			return null;
		}
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			return null;
		}
		
	}
}
