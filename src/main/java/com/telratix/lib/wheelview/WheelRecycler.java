package com.telratix.lib.wheelview;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle of wheel items
 * 
 */
public class WheelRecycler {
    // Cached items
    private List<View> cachedItems;
    /**
     * Views for positions outside the adapter range are kept apart from real item views. Both
     * lists stay null until the first view of their kind is recycled.
     */
    private List<View> cachedEmptyItems;

    // Wheel view
    private WheelView wheelView;

    /**
     * Constructor
     * 
     * @param wheelView
     *            the wheel view
     */
    public WheelRecycler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * Recycles items from specified layout.
     * 
     * @param layout
     *            the layout containing items to be cached
     * @param firstItemPos
     *            the position of first item in layout
     * @param range
     *            the range of current wheel items
     * @return the new value of first item position
     */
    public int recycleItems(LinearLayout layout, int firstItemPos,
                            ItemChecker range) {
        // index is the adapter position of child i. It advances on every pass, but i advances only
        // when a child is kept, because removing child i shifts the next child into slot i.
        int index = firstItemPos;
        for (int i = 0; i < layout.getChildCount();) {
            if (!range.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                // Only removals at slot 0 move the first position. For example, firstItemPos 3
                // with children at 3, 4 and 5, where only 5 is in range, removes two views and
                // returns 5.
                if (i == 0) { // first item
                    firstItemPos++;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }
        return firstItemPos;
    }

    /**
     * Gets item view
     * 
     * @return the cached view
     */
    public View getCachedItem() {
        return pollView(cachedItems);
    }

    /**
     * Gets empty item view
     * 
     * @return the cached empty view
     */
    public View getEmptyItem() {
        return pollView(cachedEmptyItems);
    }

    /**
     * Clears all views
     */
    public void clearCache() {
        if (cachedItems != null) {
            cachedItems.clear();
        }
        if (cachedEmptyItems != null) {
            cachedEmptyItems.clear();
        }
    }

    /**
     * Adds view to specified cache. Creates a cache list if it is null.
     * 
     * @param view
     *            the view to be cached
     * @param cache
     *            the cache list
     * @return the cache list
     */
    private List<View> addToCache(View view, List<View> cache) {
        if (cache == null) {
            cache = new LinkedList<View>();
        }
        cache.add(view);
        return cache;
    }

    private void recycleView(View view, int index) {
        int count = wheelView.getViewAdapter().getItemsCount();

        // Out-of-range positions count as empty only on a non-cyclic wheel. On a cyclic wheel
        // every position maps onto a real item, so the count must be above zero here.
        if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
            // empty view
            cachedEmptyItems = addToCache(view, cachedEmptyItems);
        } else {
            // Negative positions are wrapped by adding count. For example, -7 with 5 items becomes
            // 3.
            while (index < 0) {
                index += count;
            }
            int itemIndex = index % count;
            cachedItems = addToCache(view, cachedItems);
        }

    }

    /**
     * Polls the view from cached.
     * 
     * @param cache
     *            the list of cached item
     * @return the view
     */
    private View pollView(List<View> cache) {
        View view = null;
        // Returns null when the cache was never created or is empty. Views come out in the order
        // they were cached.
        if (cache != null && cache.size() > 0) {
            view = cache.get(0);
            cache.remove(0);
        }
        return view;
    }
}
