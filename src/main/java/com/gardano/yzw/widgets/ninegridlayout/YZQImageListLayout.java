/*
 * Concrete grid that loads each cell with ImageLoader, using a default drawable as placeholder,
 * and on tap opens BigImageFragment over the activity content with the list of URLs. A single
 * image is shown at a fixed 500x500 and is not passed back for grid placement.
 */
package com.gardano.yzw.widgets.ninegridlayout;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.gardano.app.R;
import com.gardano.yzw.yzq.bigimage.BigImageFragment;
import com.gardano.yzw.yzq.bigimage.photoview.PhotoView;
import com.telratix.lib.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class YZQImageListLayout extends NineGridLayout {

	private Context context2;

	public YZQImageListLayout(Context context) {
		super(context);
		context2 = context;
	}

	public YZQImageListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		context2 = context;

	}

	@Override
	protected boolean displayImage(RatioImageView imageView, String url, int itemSize) {
		// Returning false makes the base class add this view as it is, without moving it into cell
		// 0.
		setImageSize(imageView, 500,500);
		ImageLoader.display(context2, imageView, url, R.drawable.banner_default);
		return false;
	}

	@Override
	protected void loadImage(RatioImageView imageView, String url) {
		ImageLoader.display(context2, imageView, url, R.drawable.banner_default);
	}

	@Override
	protected void openPhotoViewer(View v, int position, String url, List<String> urlList) {

		ArrayList<String> imgs = new ArrayList<>();
		List<String> imgUrls = new ArrayList<>();
		ArrayList<Parcelable> infos = new ArrayList<>();
		// Working on a copy leaves the layout's own urlList untouched.
		imgUrls.addAll(urlList);
		for (int i = 0; i < imgUrls.size(); i++) {
			String s = imgUrls.get(i);
			// Removes this fragment from each URL, so "a/b_100x100.jpg" becomes "a/b".
			if (s.contains("_100x100.jpg")){
				s = s.replace("_100x100.jpg","");
			}

			imgs.add(s);
		}

		// Disabled cells open nothing.
		if (v.isEnabled()) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("imgs", imgs);
			bundle.putParcelable("info", ((PhotoView) v).getInfo());
			bundle.putInt("position", position);
			infos.clear();
			// infos gets the tapped view's info once for every image, so it has as many entries as
			// imgs.
			for (int i = 0; i < imgs.size(); i++) {
				infos.add(((PhotoView) v).getInfo());
			}
			// The cast needs context2 to be a FragmentActivity; adding the transaction to the back
			// stack lets Back close the viewer.
			bundle.putParcelableArrayList("infos", infos);
			((FragmentActivity)context2).getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, BigImageFragment.newInstance(bundle), "ViewPagerFragment")
					.addToBackStack(null).commit();
		}
	}
}
