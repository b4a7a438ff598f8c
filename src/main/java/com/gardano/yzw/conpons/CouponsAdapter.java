/*
 * Binds coupon records to RecyclerView rows: the amount, a description, validity text, a status
 * label and an optional check image. Everything is set in onBindViewHolder from the row's Coupons
 * object plus three values fixed at construction. The usable flag picks orange or gray styling for
 * every row, showCheckBox controls the check image, and the start position picks the highlighted
 * row. Callers replace the data with setCoupons and must then notify the adapter themselves, and
 * getItemCount treats a null list as empty.
 */
package com.gardano.yzw.conpons;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.Coupons;
import com.telratix.lib.util.DateUtil;
import com.telratix.lib.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：优惠券的列表适配器
 */
public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.CouponViewHolder> {
    private Context context;


    /**
     * Backing list, held by reference; getCoupons returns this same object and setCoupons swaps it
     * out.
     */
    private List<Coupons> coupons;

    /**
     * Applies to the whole list, not per row: true gives the orange look and the days-left line,
     * false the gray look.
     */
    private boolean usable;
    // 是否显示选择框
    private boolean showCheckBox=false;
    // 标示选择位置点
    private int selectedPosition = -1;
    private static List<Coupons> placeholderList = new ArrayList<>();

    public CouponsAdapter(Context context, List<Coupons> coupons, int position, boolean usable,boolean showCheckBox) {
        this.context = context;
        this.coupons = coupons;
        this.usable = usable;
        this.showCheckBox=showCheckBox;
        // The incoming position is 1-based: 3 highlights index 2, while 0 yields -1, which no
        // bound index matches, so nothing is checked.
        selectedPosition = position - 1;
    }

    public void setCoupons(List<Coupons> coupons) {
        // Only swaps the reference; the caller must notify the adapter afterwards before rows are
        // rebound with the new data.
        this.coupons = coupons;
    }

    /**
     * 获取优惠券
     *
     * @return
     */
    public List<Coupons> getCoupons(){
        return coupons;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int type){
        // Inflated with no parent, so the root's XML layout parameters are dropped and the layout
        // manager supplies its defaults.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_list_couponslist, null);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int i) {
        // 进行数据绑定
        if (i == selectedPosition) {
            // Both branches set the image, so a reused holder never keeps the previous row's check
            // state.
            holder.checkImage.setImageResource(R.drawable.ic_rb_checked_orange);
        } else {
            holder.checkImage.setImageResource(R.drawable.ic_rb_unchecked_gray);
        }
        Coupons coupons = this.coupons.get(i);
        // 控制选择框的显示
        if (showCheckBox){
            holder.checkImage.setVisibility(View.VISIBLE);
        }else{
            holder.checkImage.setVisibility(View.GONE);
        }
        // 0满减，1折扣
        if (TextUtils.equals("0",coupons.getType())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder("￥");
            // The amount is in hundredths and divided as a long, so "2000" shows ￥20 and "2550"
            // shows ￥25. The superscript and 12dp spans cover only the ￥ at index 0, and a null
            // amount shows ￥0.
            ssb.append(coupons.getCoupon_money()!=null ? ((Long.valueOf(coupons.getCoupon_money()))/100)+"" : "0"); // to append, then span me
            ssb.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.moneyText.setText(ssb);
        }else if(TextUtils.equals("1",coupons.getType())){
            // Discount values are shown as sent, so "8" reads 8折, and null reads 不打折. Any other
            // type value leaves the amount text as it was.
            holder.moneyText.setText(coupons.getCoupon_money()!=null ? coupons.getCoupon_money()+"折": "不打折");
        }
        // The font is loaded from the app's assets on every bind and applies to both amount
        // formats.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CJNgaiPRC-Bold.OTF");
        holder.moneyText.setTypeface(typeface);

        // Builds up to three lines. Area text and usage text are each added only when non-blank
        // and followed by a newline, then the spending threshold. A null or non-positive ambit
        // adds nothing; otherwise it is divided by 100 like the amount, so "10000" gives 满100元可用.
        String des = "";
        des+= coupons.getArea_des().trim().length() == 0 ? "" : coupons.getArea_des()+"\n";
        des+= coupons.getUse_des().trim().length() == 0 ? "" : coupons.getUse_des()+"\n";

        // 设置可用的限制金额。
        des += coupons.getAmbit()==null ? "" : Float.parseFloat(coupons.getAmbit())<=0 ? "":
                "满"+((Long.valueOf(coupons.getAmbit()))/100)+"元可用";



        holder.descText.setText(des);

        int isDatedes = DateUtil.compareDates(DateUtil.formatDate(System.currentTimeMillis()), coupons.getStart_date());
        Logger.d("currenttime=" + DateUtil.formatDate(System.currentTimeMillis()));
        Logger.d("startdate=" + coupons.getStart_date());
        Logger.d("is datedes= " + isDatedes);

        holder.endDateText.setText(coupons.getDate_des());
        // 1已使用，2已过期
        if (TextUtils.equals("2",coupons.getStatus())){
            holder.statusText.setText("已过期");
        }else if(TextUtils.equals("1",coupons.getStatus())){
            holder.statusText.setText("已使用");
        }else{
            // Any status other than "1" or "2", null included, is labeled 可使用.
            holder.statusText.setText("可使用");
        }

        // Both branches set the same backgrounds, images and text colors, so the look depends only
        // on the adapter-wide flag, never on a row's status.
        if (usable) {
            holder.itemLayout.setBackgroundResource(R.drawable.ic_bg_coupons);
            holder.statusText.setBackgroundResource(R.drawable.ic_bg_rb_orange);
            holder.endDateText.setBackgroundResource(R.drawable.ic_bg_lt_reddark);
            holder.typeImage.setImageResource(R.drawable.ic_wudaoquan);

            holder.bgImage.setImageResource(R.drawable.ic_bg_coupoons_circle_pink);
            // The days-left line is shown only in this mode; the gray branch hides it.
            holder.overdayText.setVisibility(View.VISIBLE);
            holder.moneyText.setTextColor(context.getResources().getColor(R.color.red_dark_for_couponsmoney));
            holder.descText.setTextColor(context.getResources().getColor(R.color.orange));
            String overday="还有"+coupons.getOverday()+"天过期";
            // Empty overday clears the text, and "0" shows 即将过期. Otherwise the span from 2 to
            // length-2 tints the number and its unit: "还有15天过期" colors "15天".
            if (TextUtils.isEmpty(coupons.getOverday())){
                holder.overdayText.setText("");
            }else if(TextUtils.equals("0",coupons.getOverday())){
                holder.overdayText.setText("即将过期");
            }else{
                SpannableString ss= new SpannableString(overday);
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)),2,overday.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.overdayText.setText(ss);
            }

            Logger.d("coupons useful " + i + " des=" + des);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.ic_bg_coupons_gray);
            holder.statusText.setBackgroundResource(R.drawable.ic_bg_rb_gray);
            holder.endDateText.setBackgroundResource(R.drawable.ic_bg_lr_gray);
            holder.typeImage.setImageResource(R.drawable.ic_wudaoquan_gray);

            holder.bgImage.setImageResource(R.drawable.ic_bg_coupoons_circle_gray);

            holder.moneyText.setTextColor(context.getResources().getColor(R.color.gray_b3));
            holder.descText.setTextColor(context.getResources().getColor(R.color.white));

            // Only the gray branch touches the status label's visibility.
            holder.statusText.setVisibility(View.VISIBLE);
            holder.overdayText.setVisibility(View.GONE);
            Logger.d("coupons " + i + " des=" + des);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so setCoupons(null) shows an empty list instead of failing
        // in onBindViewHolder.
        return coupons==null?0:coupons.size();
    }

    /**
     * Holds the nine views looked up once per inflated row; checkImage is package-visible while
     * the rest are private.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout itemLayout;
        private ImageView bgImage;
        private ImageView typeImage;
        ImageView checkImage;
        private TextView moneyText;
        private TextView statusText;
        private TextView overdayText;
        private TextView endDateText;
        private TextView descText;
        public CouponViewHolder(View view){
            super(view);
            // 1.背景容器布局。2.背景图片。3.优惠券类型图片。4.选择按钮。5.金钱text。6.状态text。7.过期天数。8.有效期。9.使用提示语。
            itemLayout = (RelativeLayout) view.findViewById(R.id.ilc_i_layout_main);
            bgImage = (ImageView) view.findViewById(R.id.ilc_iv_bg_coupons);
            typeImage = (ImageView) view.findViewById(R.id.ilc_iv_type);
            checkImage = (ImageView) view.findViewById(R.id.ilc_rb_select);
            moneyText = (TextView) view.findViewById(R.id.ilc_tv_coupon_money);
            statusText = (TextView) view.findViewById(R.id.ilc_tv_useful);
            overdayText = (TextView) view.findViewById(R.id.ilc_tv_overday);
            endDateText = (TextView) view.findViewById(R.id.ilc_tv_enddate);
            descText = (TextView) view.findViewById(R.id.ilc_tv_des);
        }
    }
}
