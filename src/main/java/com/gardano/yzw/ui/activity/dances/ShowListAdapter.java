/*
 * Supplies rows to an AdapterView from a fixed copy of items, drawing every row in one of two
 * layouts chosen once by the constructor's viewType. Type 1 binds ShowListTeacher items as a title
 * and text with the image hidden and the title strip colored by position. Type 2 binds
 * ShowListCourse items as a title, text and an optional image. Rows are recycled through a
 * ViewHolder kept as the view tag, so each bind sets text and visibility again instead of relying
 * on the inflated defaults.
 */
package com.gardano.yzw.ui.activity.dances;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.ShowListCourse;
import com.gardano.yzw.model.ShowListTeacher;
import com.telratix.lib.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * T is not checked: getView casts items to ShowListTeacher or ShowListCourse according to
 * viewType, so a list of the wrong type throws ClassCastException when a row is bound.
 */
public class ShowListAdapter<T> extends BaseAdapter {

    private Context context;

    /**
     * Holds the adapter's own copy of the constructor's list; nothing in this class changes it
     * afterwards, so later edits to the caller's list are not seen.
     */
    private List<T> items = new ArrayList<>();

    private LayoutInflater inflater;

    /**
     * Caches the views of one inflated row so a recycled row skips findViewById; titleLayout is
     * filled only for viewType 1 and stays null in type 2 rows.
     */
    private class ViewHolder {

        TextView title;

        LinearLayout titleLayout;

        TextView content;

        ImageView image;

    }

    /**
     * Because this is fixed per adapter, a recycled view always comes from the same layout and its
     * tag is a matching ViewHolder; any value other than 1 or 2 returns the passed view unchanged,
     * which may be null.
     */
    private int viewType;

    /**
     * addAll copies the element references, and a null items list throws NullPointerException
     * here.
     */
    public ShowListAdapter(Context context, List<T> items, int viewType) {
        this.context = context;
        this.items.clear();
        this.items.addAll(items);
        this.viewType = viewType;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a row and caches its views when there is no recycled view, otherwise reuses the
     * cached holder, then binds item i.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        switch (viewType) {
            // teacher show list
            case 1:
                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_teachershowlist_list, null);
                    holder.title = (TextView) view.findViewById(R.id.itl_tv_title);
                    holder.titleLayout = (LinearLayout) view.findViewById(R.id.itl_layout_title);
                    holder.content = (TextView) view.findViewById(R.id.itl_tv_content);
                    holder.image = (ImageView) view.findViewById(R.id.itl_iv_image);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                ShowListTeacher showList = (ShowListTeacher) getItem(i);
                holder.title.setText(showList.getTitle());
                holder.content.setText(showList.getContent());
                // Hidden on every bind because the holder is reused across positions.
                holder.image.setVisibility(View.GONE);


                // Positions 0 to 3 map to tdc_line_one through tdc_line_four, and every later row
                // falls back to tdc_line_one, e.g. position 5 gets line one.
                if (i == 0) {
                    // getColor with a theme argument exists from API 23 (M); older devices use the
                    // single-argument form, and the same split repeats in each branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.tdc_line_one, null));
                    } else {
                        holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.tdc_line_one));
                    }
                } else if (i == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.tdc_line_two, null));
                    } else {
                        holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.tdc_line_two));
                    }
                } else if (i == 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.tdc_line_three, null));
                    } else {
                        holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.tdc_line_three));
                    }
                } else if (i == 3) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.tdc_line_four, null));
                    } else {
                        holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.tdc_line_four));
                    }
                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.tdc_line_one, null));
                    } else {
                        holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.tdc_line_one));
                    }
                }
                break;
            // course show list
            case 2:
                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_acd_list, null);
                    holder.title = (TextView) view.findViewById(R.id.iacdl_tv_title);
                    holder.content = (TextView) view.findViewById(R.id.iacdl_tv_content);
                    holder.image = (ImageView) view.findViewById(R.id.iacdl_iv_image);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                ShowListCourse showListCourse = (ShowListCourse) getItem(i);
                holder.title.setText(showListCourse.getTitle());
                // Index 0 is always the text; a second entry, when present, is passed to
                // ImageLoader as the image source, and an empty list makes get(0) throw
                // IndexOutOfBoundsException.
                List<String> list = showListCourse.getContent();
                if (list.size() > 1) {
                    holder.content.setText(list.get(0));
                    // Made visible before loading because a recycled row may have been hidden by
                    // an earlier bind.
                    holder.image.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(context, holder.image, list.get(1), R.drawable.banner_default);
                } else {
                    holder.image.setVisibility(View.GONE);
                    holder.content.setText(list.get(0));
                }
            // Type 2 reaches this label by falling through, and it only breaks.
            default:
                break;
        }
        return view;
    }
}
