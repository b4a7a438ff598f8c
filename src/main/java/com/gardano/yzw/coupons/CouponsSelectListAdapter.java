/*
 * Renders coupon rows for a list in which the user picks one coupon. getView binds each Coupons
 * item to a recycled row through ViewHolder1 and marks the chosen row with a check image. It then
 * formats the value, the conditions and the expiry text, and greys the row when the adapter was
 * built for unusable coupons. The chosen row comes from selectIndex, but when mSelectCoupons is
 * set, a coupon id match decides and the index result is overwritten. setSelectIndex redraws the
 * list at once, while setmSelectCoupons only takes effect on the next getView pass.
 */
package com.gardano.yzw.coupons;

import com.gardano.yzw.model.Coupons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.R;

import java.util.ArrayList;
import java.util.List;

public class CouponsSelectListAdapter extends BaseAdapter {
    private static List<Coupons> mListSelected = new ArrayList<Coupons>();
    private boolean misFirst = true;
    private LayoutInflater mInflater;
    /** 上下文的context引用 */
    private Context mContext;
    private List<Coupons> mlist;

    /**
     * Zero-based position of the checked row; -1, the default, matches no row.
     */
    private int selectIndex = -1;
    /**
     * When non-null, rows are checked by coupon id instead of by selectIndex.
     */
    private Coupons mSelectCoupons;

    /** 是否可用的类型，可用为true，不可用为false */
    private boolean mIsUseful = true;

    public CouponsSelectListAdapter() {
    }

    public CouponsSelectListAdapter(Context context, List<Coupons> list,
            int selectindex, boolean isUseful, boolean isSelect) {
        mContext = context;
        mlist = list;
        mIsUseful = isUseful;
        // The caller passes a one-based index, so 1 checks the first row and 0 leaves selectIndex
        // at -1 with nothing checked.
        selectIndex = selectindex - 1;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CouponsSelectListAdapter(Context context, List<Coupons> list,
            Coupons couponsFromSet, boolean isUseful) {
        mContext = context;
        mlist = list;
        mSelectCoupons = couponsFromSet;
        mIsUseful = isUseful;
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and kept as the row's tag, so recycled
        // rows skip findViewById.
        ViewHolder1 holder = null;
        if (convertView == null) {
            holder = new ViewHolder1();
            convertView = mInflater.inflate(R.layout.item_list_coupons, null);
            holder.mLayoutMain = (LinearLayout) convertView
                    .findViewById(R.id.fco_i_layout_main);
            holder.mviewline = convertView
                    .findViewById(R.id.fco_line);
            holder.mrbSelect = (ImageView) convertView
                    .findViewById(R.id.fco_rb_select);
            holder.mtvCouponsMoney = (TextView) convertView
                    .findViewById(R.id.fco_tv_coupon_money);
            holder.mtvStatus=(TextView) convertView.findViewById(R.id.fco_tv_status);
            holder.mtvEndTime = (TextView) convertView
                    .findViewById(R.id.fco_tv_enddate);
            holder.mtvDes = (TextView) convertView.findViewById(R.id.fco_tv_des);
            holder.mtvType = (TextView) convertView.findViewById(R.id.fco_tv_type);
            holder.mtvScaleMoney = (TextView) convertView.findViewById(R.id.fco_tv_scale_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder1) convertView.getTag();
        }

        // Both branches set the image, the visibility and the selected state, because a recycled
        // row may still show the state of the position it last displayed.
        if (position == selectIndex) {
            convertView.setSelected(true);
            holder.mrbSelect.setImageResource(R.drawable.ic_checkbox_check);
            holder.mrbSelect.setVisibility(View.VISIBLE);
        } else {
            convertView.setSelected(false);
            holder.mrbSelect
                    .setImageResource(R.drawable.ic_checkbox_gray_uncheck);
            holder.mrbSelect.setVisibility(View.INVISIBLE);
        }
        //设置默认显示的优惠券信息
        Coupons c = (Coupons) getItem(position);
        // This runs after the index check and overrides its result; TextUtils.equals also counts
        // two null ids as a match.
        if (mSelectCoupons != null){
            if (TextUtils.equals(mSelectCoupons.getCoupon_id(), c.getCoupon_id())) {
                convertView.setSelected(true);
                holder.mrbSelect.setImageResource(R.drawable.ic_checkbox_check);
                holder.mrbSelect.setVisibility(View.VISIBLE);
            } else {
                convertView.setSelected(false);
                holder.mrbSelect
                        .setImageResource(R.drawable.ic_checkbox_gray_uncheck);
                holder.mrbSelect.setVisibility(View.INVISIBLE);
            }
        }
        
        String overday = "还有" + c.getOverday()+"天过期";
        // Type "0" holds an amount in hundredths, shown with integer division, so "1550" gives
        // "15元". Type "1" shows the stored value followed by "折".
        if(TextUtils.equals("0", c.getType())){
            holder.mtvCouponsMoney.setText(c.getCoupon_money()!=null?(Long.valueOf(c.getCoupon_money()) / 100 + "元"):"0元");
        }else if(TextUtils.equals("1", c.getType())){
            holder.mtvCouponsMoney.setText(c.getCoupon_money()!=null?(c.getCoupon_money()+"折"):"不打折");
        }
        holder.mtvType.setText(c.getTitle());
        //优惠券描述
        String des = (c.getArea_des().trim().length() == 0 ? "" : (c
                .getArea_des() + "\n"))
                + (c.getUse_des().trim().length() == 0 ? "" : (c.getUse_des() + "\n"))
                + (c.getAmbit() == null ? 
                        "" : (Float.parseFloat(c.getAmbit()) <= 0 ? "" : ("满" + Long.valueOf(c.getAmbit())/100 + "元可用")));
                
        
        // The description joins the area text and the use text, each followed by a newline only
        // when not blank. It then adds "满X元可用" when ambit is positive. Ambit is also in
        // hundredths, so "10000" yields "满100元可用", and only in that case is there a "满" for the
        // span to colour.
        if(c.getAmbit() != null && Float.parseFloat(c.getAmbit())>0){
            SpannableString ss  = new SpannableString(des);
            // The pink span covers the amount between the last "满" and the trailing "元可用" (3
            // chars). In "满100元可用" that is "100". A "满" earlier in the area or use text is
            // not coloured.
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink)), des.lastIndexOf("满")+1, des.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      
            holder.mtvDes.setText(ss);
        } else {
            holder.mtvDes.setText(des);
        }
        
        // An overday of "0" still gets its text but is hidden here. Other values are coloured from
        // index 2 to length-2, so "还有5天过期" colours "5天".
        if(TextUtils.equals("0", c.getOverday())){
            holder.mtvStatus.setText(overday);
            holder.mtvStatus.setVisibility(View.GONE);
        }else {
            SpannableString ss  = new SpannableString(overday);
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink)), 2, overday.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      
            holder.mtvStatus.setText(ss);
        }
        holder.mtvEndTime.setText(c.getDate_des());
        

        // mIsUseful is fixed for the adapter's life, so every row takes the same branch and gets
        // the same colours.
        if (mIsUseful) {// 可用是
            holder.mLayoutMain.setBackgroundResource(R.drawable.ic_bg_coupons_pink);
            holder.mviewline.setBackgroundResource(R.drawable.ic_linexuxian_pink);
        } else {// 不可用
            // Unusable coupons never show the check image, whatever the selection. The description
            // is set again as plain text, which drops the pink span set above.
            holder.mrbSelect.setVisibility(View.INVISIBLE);
            holder.mviewline.setBackgroundResource(R.drawable.ic_linexuxian_gray);
            holder.mLayoutMain.setBackgroundResource(R.drawable.ic_bg_coupons_pink_light);
            holder.mtvScaleMoney.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
            holder.mtvCouponsMoney.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
            holder.mtvDes.setText(des);
            holder.mtvDes.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
            holder.mtvType.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
            holder.mtvStatus.setVisibility(View.VISIBLE);
            holder.mtvStatus.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
            if(TextUtils.equals("0", c.getOverday())){
                holder.mtvStatus.setVisibility(View.GONE);
            }else {
                holder.mtvStatus.setText(overday);
            }
        }
        // This check runs last, so it decides whether the status shows. A null or blank overday
        // hides it, and any other value, "0" included, shows it.
        if(c.getOverday()!= null){
            if(c.getOverday().trim().length()==0){
                holder.mtvStatus.setVisibility(View.GONE);
            } else {
                holder.mtvStatus.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mtvStatus.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    
    /**
     * Takes a zero-based position, unlike the constructor, and redraws all rows.
     */
    public void setSelectIndex(int index) {
        selectIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public Coupons getmSelectCoupons() {
        return mSelectCoupons;
    }

    /**
     * Only stores the coupon; rows already on screen keep their check marks until the list draws
     * them again.
     */
    public void setmSelectCoupons(Coupons mSelectCoupons) {
        this.mSelectCoupons = mSelectCoupons;
    }

    /**
     * View references for one row, stored as the row's tag so getView can rebind them without
     * lookups.
     */
    public static class ViewHolder1 {
        private LinearLayout mLayoutMain;
        private TextView mtvScaleMoney;
        private TextView mtvType;
        private TextView mtvStatus;
        private View mviewline;
        private TextView mtvDes;
        private TextView mtvEndTime;
        private TextView mtvCouponsMoney;
        ImageView mrbSelect;
    }
}
