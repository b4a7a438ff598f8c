/*
 * Shows a list of images in a RecyclerView, each stretched to the full screen width. The
 * constructor reads the screen width once from the Activity's window. onCreateViewHolder and
 * onBindViewHolder hand off to createImageViewHolder and bindImage. Those inflate one item layout,
 * size its ImageView from the bean's pixel dimensions, and then let the image loader fill it.
 */
package com.gardano.yzw.ui.activity.dances;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gardano.app.R;
import com.gardano.yzw.model.ImageDetailBean;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;

import java.util.List;

public class BranchImageAdapter extends RecyclerView.Adapter {
	
	private List<ImageDetailBean> images;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Fallback of 200 px, replaced in the constructor by the display's width in pixels.
	 */
	private int screenWidth = 200;
	
	public BranchImageAdapter(Context context, List<ImageDetailBean> images) {
		this.context = context;
		this.images = images;
		this.inflater = LayoutInflater.from(this.context);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		WindowManager windowManager = ((Activity) this.context).getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels ;
	}
	

	
	@Override
	public int getItemCount() {
		return images.size();
	}

	public void bindImage(BranchImageViewHolder holder,int position){
		ImageDetailBean bean = images.get(position);
		// Dimensions arrive as strings, so a null or non-numeric value makes parseInt throw while
		// the row is bound.
		int imageHeight = Integer.parseInt(bean.getImageHeight());
		int imageWidth = Integer.parseInt(bean.getImageWidth());
		// stretch the image to the screen width, keeping its aspect ratio
		ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
		// Multiplying before dividing keeps integer precision. For example, a 1080 px screen and a
		// 600x400 image give 1080*400/600 = 720 px. An image width of 0 throws
		// ArithmeticException.
		lp.height = screenWidth*imageHeight/imageWidth;
		lp.width = screenWidth;
		holder.imageView.setLayoutParams(lp);
		Logger.debug("lp.width="+lp.width+"height="+lp.height);
		ImageLoader.displayImage(context, holder.imageView, bean.getImageUrl(), R.drawable.banner_default);
		Logger.debug("url="+bean.getImageUrl());
		// getHeight still reports the old layout, because the new params take effect on the next
		// layout pass.
		Logger.debug("holder.iv.width="+screenWidth+"height="+holder.imageView.getHeight());
	}
	
	/**
	 * Inflating against the parent without attaching lets the RecyclerView's layout params apply,
	 * while the RecyclerView adds the view itself.
	 */
	public BranchImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_list_branchimages, parent, false);  
		return new BranchImageViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindImage((BranchImageViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createImageViewHolder(parent, viewType);
	}

}
