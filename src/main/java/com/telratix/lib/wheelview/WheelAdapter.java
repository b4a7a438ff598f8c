package com.telratix.lib.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapters for wheel items
 * 
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     * 
     * @param index
     *            the item index
     * @param convertView
     *            the old view to reuse if possible
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    public View getItemView(int index, View convertView, ViewGroup parent);

    /**
     * Gives the view for a slot with no item, used by a non-cyclic wheel outside its range.
     * convertView is an earlier such view to reuse if possible. When the wheel is cyclic,
     * positions are divided by getItemsCount, so that count must be above zero.
     */
    public View getEmptyItemView(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 
     * @param observer
     *            the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * 
     * @param observer
     *            the object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
