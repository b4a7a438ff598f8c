/*
 * Binds a list of Coupons to RecyclerView rows. Entries whose view type is -2 use a title layout,
 * and all others use a coupon card. Coupon rows format the amount or discount, a description with
 * the minimum spend, the days left and a status label, with coloured spans picking out the
 * numbers. Selection is a single index, selectedPosition, changed by toggleSelected or
 * selectCoupon and read by getSelectedCoupon. Row clicks are only forwarded to ItemClickListener,
 * and rows after limitPosition are labelled "不符合" and ignore clicks. setCoupons, setLimitPosition
 * and selectCoupon do not redraw, so callers must notify afterwards.
 */
package com.gardano.yzw.conpons;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.telratix.lib.util.Logger;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter {
    private List<Coupons> coupons;
    private Context context;
    private Coupons selectedCoupon;
    /**
     * Index of the selected row, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;
    /**
     * Last row index that may be chosen, or -1 for no limit. With a value of 2, rows 0 to 2 stay
     * clickable and row 3 onward shows "不符合".
     */
    private int limitPosition = -1;
    private ItemClickListener itemClickListener;
    private LayoutInflater inflater;
    private boolean selectable = true;

    public CouponAdapter() {

    }

    /**
     * context must be non-null, because the constructor asks it for the inflater service straight
     * away.
     */
    public CouponAdapter(Context context, List<Coupons> coupons, Coupons selectedCoupon, boolean selectable) {
        this.context = context;
        this.coupons = coupons;
        this.selectedCoupon = selectedCoupon;
        this.selectable = selectable;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list without redrawing or clearing selectedPosition, so an old index may now
     * point at a different coupon.
     */
    public void setCoupons(List<Coupons> coupons) {
        this.coupons = coupons;
    }

    public void setLimitPosition(int limitPosition) {
        this.limitPosition = limitPosition;
    }

    public void setOnItemClickListener(ItemClickListener itemC) {
        itemClickListener = itemC;
    }

    /**
     * View type -2 gets the title layout; every other type, including the default 0, gets the
     * coupon card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (-2 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupons_seelet_list_title_item, null);
            holder = new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_couponslist, null);
            holder = new CouponViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, final int position) {
        // Title rows also come from the coupons list, so positions count title and coupon entries
        // alike.
        Coupons coupon = coupons.get(position);
        if (v instanceof TitleViewHolder) {
            final TitleViewHolder holder = (TitleViewHolder) v;
            holder.titleText.setText(coupon.getHeader_name());
        } else {
            final CouponViewHolder holder = (CouponViewHolder) v;
            // 设置金额
            if (TextUtils.equals("0", coupon.getType())) {
                SpannableStringBuilder builder = new SpannableStringBuilder("\uffe5");
                builder.append(coupon.getCoupon_money() != null ? Long.valueOf(coupon.getCoupon_money()) / 100 + "" : "0");
                // Only the first character, the currency sign, is raised and set to 12dp; the
                // number keeps the view's own size.
                builder.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.moneyText.setText(builder);
            } else if (TextUtils.equals("1", coupon.getType())) {
                // Type "1" is a discount, shown as the value followed by "折"; a null value shows
                // "不打折".
                holder.moneyText.setText(coupon.getCoupon_money() != null ? coupon.getCoupon_money() + "折" : "不打折");
            }
            // The font is loaded from assets on every bind of a coupon row.
            Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/CJNgaiPRC-Bold.OTF");
            holder.moneyText.setTypeface(fontFace);
            // 设置描述和到期时间
            String des = ((coupon.getArea_des().trim().length() == 0) ? "" : coupon.getArea_des() + "\n") + ((coupon.getUse_des().trim().length() == 0) ? "" : coupon.getUse_des() + "\n") +
                    (coupon.getAmbit() == null ? "" : Float.parseFloat(coupon.getAmbit()) <= 0 ? "" : "满" + Long.valueOf(coupon.getAmbit()) / 100 + "元可用");
            // des joins area_des and use_des, each followed by a newline unless blank; both must
            // be non-null. It then adds "满X元可用" when ambit is above 0, with X = ambit / 100 by
            // long division, so ambit "5000" gives "满50元可用". A fractional ambit passes parseFloat
            // but makes Long.valueOf throw. The span runs from after the last "满" to before the
            // three characters "元可用", colouring just "50".
            if (coupon.getAmbit() != null && Float.parseFloat(coupon.getAmbit()) > 0) {
                SpannableString spannableString = new SpannableString(des);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources()
                                .getColor(R.color.orange)), des.lastIndexOf("满") + 1, des.length() - 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.desText.setText(spannableString);
            } else {
                holder.desText.setText(des);
            }
            Logger.log("des=" + des);
            // For overday "3" the text is "还有3天过期". The span from 2 to length minus 2 colours only
            // the "3".
            String overdayString = "还有" + coupon.getOverday() + "天过期";
            // Hidden when the count is "0", empty or null. The other branch sets the view visible
            // again, because a recycled row may have hidden it.
            if (TextUtils.equals("0", coupon.getOverday()) || TextUtils.isEmpty(coupon.getOverday())) {
                holder.overdayText.setVisibility(View.GONE);
            } else {
                SpannableString ssb = new SpannableString(overdayString);
                ssb.setSpan(new ForegroundColorSpan(context.getResources()
                                .getColor(R.color.orange)), 2, overdayString.length() - 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.overdayText.setText(ssb);
                holder.overdayText.setVisibility(View.VISIBLE);
            }
            holder.endDateText.setText(coupon.getDate_des());

            // The listener captures the position from this bind. It fires only when a listener is
            // set and the row is within limitPosition, and it does not change the selection
            // itself.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((limitPosition == -1 || limitPosition >= position) && itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            //设置显示文案
            if (limitPosition != -1 && limitPosition < position) {
                holder.usefulText.setText("不符合");
            } else if (TextUtils.equals("2", coupon.getStatus())) {
                holder.usefulText.setText("已过期");
            } else if (TextUtils.equals("1", coupon.getStatus())) {
                holder.usefulText.setText("已使用");
            } else {
                holder.usefulText.setText("可使用");
            }

            // Unselected rows get the unchecked icon but are made INVISIBLE, which keeps their
            // space in the layout.
            if (position == selectedPosition) {
                holder.selectImage.setImageResource(R.drawable.ic_rb_checked_orange);
                holder.selectImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectImage.setImageResource(R.drawable.ic_rb_unchecked_gray);
                holder.selectImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads getView_type from the entry; a null list falls back to the default type.
        if (coupons != null && -2 == coupons.get(position).getView_type()) {
            return -2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return coupons == null ? 0 : coupons.size();
    }

    /**
     * Choosing the selected row again clears the choice. Every row is redrawn so both the old and
     * new marks update.
     */
    public void toggleSelected(int position) {
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    public Coupons getSelectedCoupon() {
        // Returns null when nothing is selected; otherwise returns the coupon at the stored index
        // in the current list.
        return selectedPosition == -1 ? null : coupons.get(selectedPosition);
    }

    /**
     * Selects the first row whose coupon_id equals the given coupon's; rows with a null id never
     * match. A null list, a null argument or no match clears the selection, and nothing is
     * redrawn.
     */
    public void selectCoupon(Coupons coupons) {
        if (this.coupons != null && coupons != null) {
            for (int i = 0; i < this.coupons.size(); i++) {
                Coupons cp = this.coupons.get(i);
                if (cp.getCoupon_id() != null && cp.getCoupon_id().equals(coupons.getCoupon_id())) {
                    selectedPosition = i;
                    return;
                }
            }
        }
        selectedPosition = -1;
    }

    /**
     * Receives the clicked adapter position, with title rows counted.
     */
    interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds the coupon card's views, looked up once per inflated card.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainLayout;
        private ImageView bgImage;
        private ImageView typeImage;
        ImageView selectImage;
        private TextView moneyText;
        private TextView usefulText;
        private TextView overdayText;
        private TextView endDateText;
        private TextView desText;
        private ImageView maskImage;

        public CouponViewHolder(View v) {
            super(v);
            mainLayout = (RelativeLayout) v.findViewById(R.id.ilc_i_layout_main);
            mainLayout = (RelativeLayout) v.findViewById(R.id.ilc_i_layout_main);
            bgImage = (ImageView) v.findViewById(R.id.ilc_iv_bg_coupons);
            typeImage = (ImageView) v.findViewById(R.id.ilc_iv_type);
            selectImage = (ImageView) v.findViewById(R.id.ilc_rb_select);
            moneyText = (TextView) v.findViewById(R.id.ilc_tv_coupon_money);
            usefulText = (TextView) v.findViewById(R.id.ilc_tv_useful);
            overdayText = (TextView) v.findViewById(R.id.ilc_tv_overday);
            endDateText = (TextView) v.findViewById(R.id.ilc_tv_enddate);
            desText = (TextView) v.findViewById(R.id.ilc_tv_des);
            maskImage = (ImageView) v.findViewById(R.id.ilc_mengban);
        }
    }

    /**
     * Holds the header text view of a title row.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public TitleViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.title);
        }
    }
}
