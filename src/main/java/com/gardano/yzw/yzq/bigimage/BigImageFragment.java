/*
 * Shows the URLs of the "imgs" argument in a black ViewPager whose pages are built on demand: each
 * page is a new PhotoView loaded through ImageLoader, added to the pager when instantiated and
 * removed when destroyed. A tap on any page pops the fragment manager's back stack, so the
 * fragment has to be added with addToBackStack for the tap to close it.
 */
package com.gardano.yzw.yzq.bigimage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardano.app.R;
import com.gardano.yzw.yzq.bigimage.photoview.PhotoView;
import com.telratix.lib.util.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen viewer of the images "imgs" (URLs), opened at "position"; the pages are swiped, and
 * a tap or Back closes it.
 */
public class BigImageFragment extends Fragment {

    /**
     * The bundle must carry "imgs" and "position"; onCreateView reads the arguments without a null
     * check.
     */
    public static BigImageFragment newInstance(Bundle bundle) {
        BigImageFragment fragment = new BigImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<String> urls = getArguments().getStringArrayList("imgs");
        ViewPager pager = new ViewPager(inflater.getContext());
        pager.setBackgroundColor(Color.BLACK);
        // Keeps taps from reaching the screen underneath.
        pager.setClickable(true);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing "imgs" list gives zero pages rather than a crash.
                return urls == null ? 0 : urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a view matches only
                // its own object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                PhotoView image = new PhotoView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.display(parent.getContext(), image, urls.get(position), R.drawable.banner_default);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManager().popBackStack();
                    }
                });
                parent.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        // Set after the adapter so the pages exist; a missing "position" reads as 0, the first
        // image.
        pager.setCurrentItem(getArguments().getInt("position"));
        return pager;
    }
}
