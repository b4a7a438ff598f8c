/*
 * Binds the flat news list that NewsFragment builds. Every row inflates the same item layout,
 * which holds four alternative sub-layouts. For a non-null bean, bindNewsItem makes exactly one of
 * them visible: the date tag for rows titled NEWSTAG, the single layout for show type 1, the
 * header layout for show type 2, and the normal layout otherwise. The list is held by reference,
 * so the owner adds rows and then calls notifyDataSetChanged. Taps on the three article layouts go
 * to the listener set with setOnItemClickListener.
 */
package com.gardano.yzw.ui.activity.yizishare;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.NewsBeanNew;
import com.gardano.yzw.listener.ItemDataClickListener;
import com.telratix.lib.util.ImageLoader;

import java.util.List;

/**
 * 资讯列表的adapter
 *
 */
public class NewsListAdapter extends RecyclerView.Adapter {
	
	/**
	 * Optional; taps are ignored while it is null.
	 */
	private ItemDataClickListener<NewsBeanNew> clickListener;
	/**
	 * Same list object the caller passed in. It must be non-null because getItemCount reads its
	 * size directly.
	 */
	public List<NewsBeanNew> newsList;
	private Context context;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindNewsItem((NewsViewHolder)holder, position);
	}
	
	/**
	 * Only the latest listener is used. Rows bound before this call still reach it because each
	 * click reads the field when tapped.
	 */
	public void setOnItemClickListener(ItemDataClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public NewsListAdapter(Context context, List<NewsBeanNew> newsBeans) {
		this.newsList = newsBeans;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return newsList.size();
	}

	/**
	 * Every branch sets all four visibilities because holders are recycled; leaving one out would
	 * let a previous row's layout show through.
	 */
	public void bindNewsItem(final NewsViewHolder holder, final int position) {
		final NewsBeanNew bean = newsList.get(position);
		if (null != bean) {
			String types = bean.getTitle();
			// Titles must be non-null because equals is called on them; a tag row reuses addtime
			// as its date text.
			if (types.equals("NEWSTAG")) {
				holder.headerLayout.setVisibility(View.GONE);
				holder.normalLayout.setVisibility(View.GONE);
				holder.singleLayout.setVisibility(View.GONE);
				holder.tagLayout.setVisibility(View.VISIBLE);
				
				holder.timeText.setText(bean.getAddtime());
			} else if (1 == bean.getnShowType()) {
				holder.singleLayout.setVisibility(View.VISIBLE);
				holder.headerLayout.setVisibility(View.GONE);
				holder.normalLayout.setVisibility(View.GONE);
				holder.tagLayout.setVisibility(View.GONE);
				
				holder.singleTitleText.setText(bean.getTitle());
				holder.singleTimeText.setText(bean.getAddtime());
				holder.singleContentText.setText(bean.getIntroduction());

				// The small image loads the same URL with _100x100.jpg appended and the large one
				// loads the plain URL; the header and normal branches load the same pair.
				ImageLoader.loadImage(context, holder.singleLogoSmallImage, bean.getImage_url() + "_100x100.jpg", R.drawable.banner_default);
				ImageLoader.loadImage(context, holder.singleLogoImage, bean.getImage_url(), R.drawable.banner_default);
			} else if (2 == bean.getnShowType()) {
				holder.headerLayout.setVisibility(View.VISIBLE);
				holder.singleLayout.setVisibility(View.GONE);
				holder.normalLayout.setVisibility(View.GONE);
				holder.tagLayout.setVisibility(View.GONE);
				
				holder.headerTitleText.setText(bean.getTitle());

				ImageLoader.loadImage(context, holder.headerLogoSmallImage, bean.getImage_url() + "_100x100.jpg", R.drawable.banner_default);
				ImageLoader.loadImage(context, holder.headerLogoImage, bean.getImage_url(), R.drawable.banner_default);
			} else {
				holder.tagLayout.setVisibility(View.GONE);
				holder.headerLayout.setVisibility(View.GONE);
				holder.singleLayout.setVisibility(View.GONE);
				holder.normalLayout.setVisibility(View.VISIBLE);
				
				holder.titleText.setText(bean.getTitle());
								
				ImageLoader.loadImage(context, holder.logoSmallImage, bean.getImage_url() + "_100x100.jpg", R.drawable.banner_default);
				ImageLoader.loadImage(context, holder.logoImage, bean.getImage_url(), R.drawable.banner_default);
			}

			// Listeners are replaced on every bind so a recycled holder reports the current bean
			// and position. The tag layout gets none, so date rows are not clickable.
			holder.headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
			    		clickListener.onItemDataClick(holder.headerLayout, bean, position);
			    	}
				}
			});

			holder.normalLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
			    		clickListener.onItemDataClick(holder.normalLayout, bean, position);
			    	}
				}
			});
			
			holder.singleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
			    		clickListener.onItemDataClick(holder.singleLayout, bean, position);
			    	}
				}
			});
		}
	}

	/**
	 * The second argument receives the viewType from onCreateViewHolder despite its name. It is
	 * unused because every row inflates the same layout.
	 */
	public NewsViewHolder inflateViewHolder(ViewGroup parent, int position) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_newslist, parent, false);
		return new NewsViewHolder(v);
	}

	/**
	 * Looks up the views of all four sub-layouts once per inflated item, so binding only toggles
	 * visibility and fills them.
	 */
	public class NewsViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout headerLayout;
		public TextView headerTitleText;
		public ImageView headerLogoImage;
		public ImageView headerLogoSmallImage;

		public RelativeLayout normalLayout;
		public TextView titleText;
		public ImageView logoImage;
		public ImageView logoSmallImage;

		public LinearLayout singleLayout;
		public TextView singleTitleText;
		public TextView singleTimeText;
		public TextView singleContentText;
		public ImageView singleLogoImage;
		public ImageView singleLogoSmallImage;

		public LinearLayout tagLayout;
		public TextView timeText;

		public NewsViewHolder(View view) {
			super(view);
			
			tagLayout = (LinearLayout) view.findViewById(R.id.l_layout_tag);
			singleLayout = (LinearLayout) view.findViewById(R.id.ilnl_layout_SINGLE);
			normalLayout = (RelativeLayout) view.findViewById(R.id.ilnl_layout_normal);
			timeText = (TextView) view.findViewById(R.id.tv_show_time);
			titleText = (TextView) view.findViewById(R.id.ilnl_tv_title);
			singleTitleText = (TextView) view.findViewById(R.id.ilnl_tv_SINGLE_title);
			singleTimeText = (TextView) view.findViewById(R.id.ilnl_tv_SINGLE_time);
			singleContentText = (TextView) view.findViewById(R.id.ilnl_tv_single_content);
			logoImage = (ImageView) view.findViewById(R.id.ilnl_iv_logo);
			logoSmallImage = (ImageView) view.findViewById(R.id.ilnl_iv_logo_small);
			singleLogoImage = (ImageView) view.findViewById(R.id.ilnl_iv_single_logo);
			singleLogoSmallImage = (ImageView) view.findViewById(R.id.ilnl_iv_single_logo_small);
			headerLayout = (RelativeLayout) view.findViewById(R.id.ilnl_layout_header);
			headerTitleText = (TextView) view.findViewById(R.id.ilnl_tv_header_title);
			headerLogoImage = (ImageView) view.findViewById(R.id.ilnl_iv_header_logo);
			headerLogoSmallImage = (ImageView) view.findViewById(R.id.ilnl_iv_header_logo_small);
		}
	}
}
