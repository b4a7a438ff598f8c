/*
 * Lists PrizeTypeBean entries by name. The selected entry has red text on a white background; the
 * others have a gray background, with the name 自定义 in gray text and the rest in #404042. Rows
 * reuse a holder stored as the view's tag. setTypes swaps in a new list and triggers a redraw.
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
import com.gardano.yzw.model.PrizeTypeBean;

import java.util.List;

public class PrizeTypeAdapter extends BaseAdapter {

    private List<PrizeTypeBean> types;
    private LayoutInflater inflater;

    public PrizeTypeAdapter(Context context, List<PrizeTypeBean> types) {
        this.types = types;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return types.size();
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
        PrizeTypeViewHolder holder = null;
        // The holder is created only together with a fresh view; in both cases it is then read
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prizetype_list, null);
            holder = new PrizeTypeViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_prize_name);
            convertView.setTag(holder);
        }
        holder = (PrizeTypeViewHolder) convertView.getTag();
        PrizeTypeBean model = types.get(position);
        // A null entry skips every update, so a recycled row keeps its earlier text, colour and
        // background.
        if (model != null) {
            holder.nameText.setText(model.getName());
            // Both branches set the background, so a recycled row never keeps the other state's
            // colour.
            if (model.isSelect()) {
                holder.nameText.setTextColor(0xffff0000);
                convertView.setBackgroundResource(R.color.white);
            } else {
                // getName must not be null, because equals is called on it.
                if (model.getName().equals("自定义")) {
                    holder.nameText.setTextColor(Color.GRAY);
                } else {
                    holder.nameText.setTextColor(Color.parseColor("#404042"));
                }
                convertView.setBackgroundResource(R.color.gray_e1e1e1);
            }
        }
        return convertView;
    }

    public void setTypes(List<PrizeTypeBean> types) {
        this.types = types;
        super.notifyDataSetChanged();
    }

    static class PrizeTypeViewHolder {
        TextView nameText;
    }

}
