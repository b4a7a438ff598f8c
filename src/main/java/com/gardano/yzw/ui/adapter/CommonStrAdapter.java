/*
 * Backs a list view of SelectCommonStr entries, where each row shows getTypeName in a colour
 * chosen by the entry's selection state. Rows reuse a holder stored as the view's tag. setItems
 * swaps in a whole new list and asks the list view to redraw. getItem and getItemId return null
 * and 0 for every position, so entries are read back through getItems.
 */
package com.gardano.yzw.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.SelectCommonStr;

import java.util.List;

public class CommonStrAdapter extends BaseAdapter {

    private List<SelectCommonStr> items;
    private LayoutInflater inflater;

    public CommonStrAdapter(Context context, List<SelectCommonStr> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return (Object) null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonStrViewHolder holder = null;
        // A row is inflated only when no view is being recycled. In both cases the holder is then
        // read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_common_list, null);
            holder = new CommonStrViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_prize_name);
            convertView.setTag(holder);
        }
        holder = (CommonStrViewHolder) convertView.getTag();
        // Selected entries are red whatever their name. Otherwise the name 自定义 is gray and every
        // other name is #404042. getTypeName must not be null, because equals is called on it.
        if (items.get(position).isSelect) {
            holder.nameText.setTextColor(0xffff0000);
        } else {
            if (items.get(position).getTypeName().equals("自定义")) {
                holder.nameText.setTextColor(Color.GRAY);
            } else {
                holder.nameText.setTextColor(Color.parseColor("#404042"));
            }
        }
        holder.nameText.setText(items.get(position).getTypeName());
        return convertView;
    }


    public void setItems(List<SelectCommonStr> items) {
        this.items = items;
        super.notifyDataSetChanged();
    }

    public List<SelectCommonStr> getItems() {
        return items;
    }

    static class CommonStrViewHolder {
        TextView nameText;
    }
}
