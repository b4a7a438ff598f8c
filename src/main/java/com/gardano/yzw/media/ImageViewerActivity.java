/*
 * Builds a black full-screen ViewPager in code, with one ImageView per URL from the intent's image
 * list, and opens it at the requested index. The adapter creates and removes pages on demand, and
 * tapping any image finishes the activity.
 */
package com.gardano.yzw.media;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardano.app.R;
import com.telratix.lib.util.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen image viewer: pages through the URLs of "image_list", starting at "position"; a tap
 * on an image closes it.
 */
public class ImageViewerActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves images null, which getCount turns into an empty pager.
		final ArrayList<String> images = getIntent().getStringArrayListExtra("image_list");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(0xFF000000);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images == null ? 0 : images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so identity is the
				// match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageViewerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.displayImage(ImageViewerActivity.this, image, images.get(position), R.drawable.banner_default);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This is called after setAdapter so the pager has pages to move to. An index past the end
		// lands on the last page, and a missing extra starts at 0.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(pager);
	}
}
