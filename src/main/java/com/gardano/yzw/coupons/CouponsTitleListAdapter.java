/*
 * Shows coupon category titles in a list whose selected entry is drawn in pink. getView sets each
 * title's text and compares its measured length with width. A title that fits gets a fixed cell of
 * that width, and a longer one wraps its content, so short titles share one cell size. The
 * selected position starts from the constructor's one-based index and can be changed with
 * setSelectIndex, which only stores it.
 */
package com.gardano.yzw.coupons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.util.Util;

import java.util.List;

public class CouponsTitleListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /** 上下文的context引用 */
    private Context mContext;
    private List<CouponsTitleBean> mlist;
    private int width;
    /**
     * Zero-based; the constructor overwrites this default with selectindex minus one.
     */
    private int selectIndex = 0;// 表示默认第一个选中

    public CouponsTitleListAdapter(Context context, List<CouponsTitleBean> list,
                                   int selectindex, int widthDp) {
        mContext = context;
        mlist = list;
        selectIndex = selectindex - 1;
        width = widthDp;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.hlv_item_normaldances, null);
            holder.mTitle = (TextView) convertView
                    .findViewById(R.id.hind_tv_dancename);
            holder.tvDanceId =(TextView) convertView
                    .findViewById(R.id.hind_tv_danceid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The colour is set in both branches because recycled rows keep the colour of the position
        // they last showed.
        if (position == selectIndex) {
            convertView.setSelected(true);
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.pink));
        } else {
            convertView.setSelected(false);
            holder.mTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }
        CouponsTitleBean clb = (CouponsTitleBean) getItem(position);
        int textviewWidth = Util.getTextViewLength(holder.mTitle, clb.getName());
        // With width 200, a title measuring 150 gets a fixed 200 cell, while a title measuring 260
        // wraps to its own size.
        if(textviewWidth > width){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.mTitle.setLayoutParams(lp);
            holder.mTitle.setText(clb.getName());
        }else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.mTitle.setLayoutParams(lp);
            holder.mTitle.setText(clb.getName());
        }
        return convertView;
    }

    /**
     * No redraw is triggered here; rows take the new index the next time getView runs.
     */
    public void setSelectIndex(int index) {
        selectIndex = index;
    }

    private static class ViewHolder {
        private TextView mTitle;
        private TextView tvDanceId;
    }
}
