/*
 * Process-wide entry point to a single ImageFetcher backed by an ImageCache in the "thumbs"
 * directory. getInstance creates the manager and its fetcher on first use. Every other method
 * forwards to the fetcher and quietly does nothing, or returns false, while the fetcher is null.
 */
package org.ralrefen.library.imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.ralrefen.library.R;

public class BitmapManager {

    private static BitmapManager mBitmapManager;
    /**
     * Static, so pauseWork can reach it without an instance; it stays null until getInstance has
     * run once.
     */
    private static ImageFetcher  mImageFetcher;
    private static final String  IMAGE_CACHE_DIR = "thumbs";

    public static synchronized BitmapManager getInstance(Context context) {
        if (mBitmapManager == null) {
            mBitmapManager = new BitmapManager();
            mBitmapManager.init(context);
        }
        return mBitmapManager;
    }

    public static void pauseWork(boolean pauseWork) {
        if (mImageFetcher != null) {
            mImageFetcher.setPauseWork(pauseWork);
        }
    }

    public void init(Context context) {
        if (mImageFetcher == null) {
            ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR);
            int mImageThumbSize = context.getResources().getDimensionPixelSize(
                    R.dimen.image_thumbnail_size);
            // The memory cache is sized at 70 percent, a fraction that ImageCacheParams presumably
            // applies to available memory.
            imageCacheParams.setMemCacheSizePercent(0.7f);
            mImageFetcher = new ImageFetcher(context, mImageThumbSize);
            mImageFetcher.addImageCache(imageCacheParams);
        }
    }

    public void loadImage(String url) {

    }

    public boolean loadImage(String url, ImageView imageView) {
        return loadImage(url, imageView, null, null);
    }

    public boolean loadImage(String url, ImageView imageView, BitmapProcessor bitmapProcessor,
            Drawable defaultDrawable) {
        if (mImageFetcher != null) {
            return mImageFetcher.loadImage(url, imageView, bitmapProcessor, defaultDrawable);
        }
        // Reached only when init has not created a fetcher.
        return false;
    }

    public void reInitDiskCache() {
        if (mImageFetcher != null) {
            mImageFetcher.reInitDiskCache();
        }
    }

    public void clearCache() {
        if (mImageFetcher != null) {
            mImageFetcher.clearCache();
        }
    }
}
