/*
 * Turns a value range into item text and plain TextViews for WheelView, reusing a TextView handed
 * back to it when there is one; setLabel tells each registered observer that the items changed.
 */
package com.telratix.lib.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The numbers from min to max as wheel items, each written with format (String.format, e.g.
 * "%02d") and followed by the label.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private Context context;
    private int minValue;
    private int maxValue;
    private String format;
    /**
     * Appended to every item; empty until setLabel.
     */
    private String label = "";
    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        // A null label is stored as empty, and every observer is told, so a WheelView showing this
        // adapter binds its items again with the new text.
        this.label = label == null ? "" : label;
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

    public String getItemText(int index) {
        // Position 0 is minValue: with minValue 1, index 4, format "%02d" and label "h" the text
        // is "05h"; without a format it is "5h".
        int value = minValue + index;
        return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: 1 to 31 gives 31 items.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        // A TextView handed back for reuse is rebound rather than rebuilt; any other kind of view
        // is ignored.
        TextView view = convertView instanceof TextView ? (TextView) convertView : newItemView();
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItemView(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : newItemView();
        view.setText("");
        return view;
    }

    /**
     * Item views get 18 sp text and 8 dp top and bottom padding; WheelView takes its row height
     * from the first item view it measures, so these set the wheel's row height.
     */
    private TextView newItemView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(Color.DKGRAY);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
