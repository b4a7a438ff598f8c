/*
 * Shows branch photos in a RecyclerView, each ImageView sized to the full screen width with its
 * height scaled by the photo's own ratio. The screen width is read once in the constructor from
 * the Activity's window. The RecyclerView callbacks delegate to createPhotoViewHolder and
 * bindImage, which inflate an item_list_branchimages row and load the photo URL into it.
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

public class BranchPhotoAdapter extends RecyclerView.Adapter {
	
	private List<ImageDetailBean> images;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starting value of 200 px, overwritten in the constructor with the display's pixel width.
	 */
	private int screenWidth = 200;
	
	public BranchPhotoAdapter(Context context, List<ImageDetailBean> images) {
		this.context = context;
		this.images = images;
		this.inflater = LayoutInflater.from(this.context);
		// Throws ClassCastException unless the context passed in is an Activity.
		WindowManager windowManager = ((Activity) this.context).getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels ;
	}
	

	
	@Override
	public int getItemCount() {
		return images.size();
	}

	public void bindImage(BranchPhotoViewHolder holder,int position){
		ImageDetailBean bean = images.get(position);
		// Both dimensions are parsed from strings on every bind, so a null or non-numeric value
		// throws here.
		int imageHeight = Integer.parseInt(bean.getImageHeight());
		int imageWidth = Integer.parseInt(bean.getImageWidth());
		// stretch the image to the screen width, keeping its aspect ratio
		ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
		// For example, a 720 px screen and a 400x300 photo give 720*300/400 = 540 px. A zero width
		// throws ArithmeticException.
		lp.height = screenWidth*imageHeight/imageWidth;
		lp.width = screenWidth;
		holder.imageView.setLayoutParams(lp);
		Logger.debug("lp.width="+lp.width+"height="+lp.height);
		ImageLoader.displayImage(context, holder.imageView, bean.getImageUrl(), R.drawable.banner_default);
		Logger.debug("url="+bean.getImageUrl());
		// getHeight still returns the pre-layout value, because new params apply only after the
		// next layout pass.
		Logger.debug("holder.iv.width="+screenWidth+"height="+holder.imageView.getHeight());
	}
	
	public BranchPhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent without attaching gives the row the RecyclerView's layout params, and
		// the RecyclerView attaches it itself.
		View v = inflater.inflate(R.layout.item_list_branchimages, parent, false);  
		return new BranchPhotoViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindImage((BranchPhotoViewHolder)holder, position);
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPhotoViewHolder(parent, viewType);
	}

}
