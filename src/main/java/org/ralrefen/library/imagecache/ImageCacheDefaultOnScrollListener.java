/*
 * Scroll listener that pauses image loading while a list flings and resumes it on any other scroll
 * state, so images load only when scrolling is slow or stopped.
 */
package org.ralrefen.library.imagecache;

import android.widget.AbsListView;

public class ImageCacheDefaultOnScrollListener implements AbsListView.OnScrollListener {
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            BitmapManager.pauseWork(true);
        } else {
            BitmapManager.pauseWork(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        
    }

    

}
