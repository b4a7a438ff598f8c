/*
 * Binds a list of CardBean rows to a list view and draws one row as selected. getView reuses rows
 * through a CardViewHolder kept in each row's tag. It paints the row as selected or unselected by
 * comparing its position with selectedPosition, then fills in the name, promotion text, formatted
 * current and original prices, and a type badge. setSelectedPosition changes that one shared
 * selection field and redraws the visible rows through notifyDataSetChanged.
 */
package com.gardano.yzw.ui.activity.dancesnew;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.CardBean;

import java.text.DecimalFormat;
import java.util.List;

public class CardListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list directly. getCount and getCard both treat a null list as empty,
     * which is the state the no-argument constructor leaves.
     */
    private List<CardBean> cards;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Formats prices after they are divided by 100. The pattern depends on which constructor ran:
     * the first gives whole numbers, the second gives two decimals.
     */
    private DecimalFormat priceFormat;

    //当前选中项
    private int selectedPosition = 0;

    /**
     * Only this constructor sets context and inflater, which getView needs. An adapter built with
     * the other constructor reports zero rows, because nothing in this class sets cards
     * afterwards.
     */
    public CardListAdapter(List<CardBean> mCards, Context context) {
        this.cards = mCards;
        this.context = context;
        inflater = LayoutInflater.from(context);
        priceFormat = new DecimalFormat("##0");
    }

    public CardListAdapter() {
        priceFormat = new DecimalFormat("##0.00");
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    /**
     * Returns null only when the list itself is null. An index outside the list goes to List.get
     * and fails there.
     */
    public CardBean getCard(int position) {
        return cards == null ? null : cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they carry no identity from the card.
        return position;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are inflated and looked up once per new row. Recycled rows reuse the holder
        // stored in the tag, so the tag must always be a CardViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_cardlist, parent, false);

            CardViewHolder holder = new CardViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.ilcal_tv_name);
            holder.promotionDes = (TextView) convertView.findViewById(R.id.ilcal_tv_promotiondes);
            holder.price = (TextView) convertView.findViewById(R.id.ilcal_tv_price);
            holder.oldPrice = (TextView) convertView.findViewById(R.id.ilcal_tv_oldprice);
            holder.typeBadge = (TextView) convertView.findViewById(R.id.ilcal_tv_type);
            holder.check = (ImageView) convertView.findViewById(R.id.ilcal_rb_check);
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ilcal_layout_main);
            convertView.setTag(holder);
        }
        CardViewHolder viewHolder = (CardViewHolder) convertView.getTag();

        CardBean bean = getCard(position);

        // Both branches reset the check icon, the background and both text colors, so a recycled
        // row that was selected before does not keep its old look.
        if(position == selectedPosition){
            convertView.setSelected(true);
            viewHolder.check.setImageResource(R.drawable.ic_rb_checked_orange_all);
            // From API 23 getColor takes a Theme argument, passed here as null. Older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= 23) {
                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.card_item_selected,null));
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.card_item_tv_33,null));
                viewHolder.price.setTextColor(context.getResources().getColor(R.color.card_item_tv_33,null));
            }else{
                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.card_item_selected));
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.card_item_tv_33));
                viewHolder.price.setTextColor(context.getResources().getColor(R.color.card_item_tv_33));
            }
        }else{
            convertView.setSelected(false);
            viewHolder.check.setImageResource(R.drawable.ic_rb_unchecked_blue);
            if (Build.VERSION.SDK_INT >= 23) {
                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white,null));
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.card_item_tv_66,null));
                viewHolder.price.setTextColor(context.getResources().getColor(R.color.card_item_tv_66,null));
            }else{
                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.card_item_tv_66));
                viewHolder.price.setTextColor(context.getResources().getColor(R.color.card_item_tv_66));
            }
        }

        viewHolder.promotionDes.setText(bean.getPromotion_des());

        // This first text is overwritten in the type branches below. It remains only for an
        // unknown type, where the badge is not shown.
        viewHolder.typeBadge.setText(bean.getCount());

        viewHolder.name.setText(bean.getName());

        // Index 2 is the ￥ sign after the two leading characters, so both spans cover just that
        // sign: it is shrunk to 9 dip and raised. With old_price "12800" and the whole-number
        // pattern, the text reads 原价￥128.
        SpannableStringBuilder oldSpan = new SpannableStringBuilder("原价￥");
        // old_price and price must be numeric strings. Float.parseFloat throws on null or on text
        // that is not a number, and the row then fails to bind.
        float oldPrice = Float.parseFloat(bean.getOld_price());
        oldSpan.append(priceFormat.format(oldPrice/100));
        oldSpan.setSpan(new AbsoluteSizeSpan(9,true),2,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        oldSpan.setSpan(new SuperscriptSpan(),2,3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Strike-through is added to the paint's existing flags.
        viewHolder.oldPrice.getPaint().setFlags(viewHolder.oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.oldPrice.setText(oldSpan);

        // The leading space puts ￥ at index 1, which is why these spans use 1..2 rather than the
        // 2..3 used for the original price.
        SpannableStringBuilder priceSpan = new SpannableStringBuilder(" ￥");
        float price = Float.parseFloat(bean.getPrice());
        priceSpan.append(priceFormat.format(price/100));
        priceSpan.setSpan(new SuperscriptSpan(),1,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new AbsoluteSizeSpan(9,true),1,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.price.setText(priceSpan);

        // The original price shows only when it is strictly higher. For example, old 12800 and
        // current 9900 shows it, while equal values hide it with GONE so it takes no space.
        if (Float.parseFloat(bean.getOld_price()) > Float.parseFloat(bean.getPrice())) {
            viewHolder.oldPrice.setVisibility(View.VISIBLE);
        } else {
            viewHolder.oldPrice.setVisibility(View.GONE);
        }

        //卡种类标示
        if (TextUtils.equals(bean.getType(), "1")) {
            // 时间卡
            viewHolder.typeBadge.setText(bean.getDuration());
            viewHolder.typeBadge.setBackgroundResource(R.drawable.ic_cardtype_bg_orange);
            viewHolder.typeBadge.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(bean.getType(), "2")) {
            // 次卡
            viewHolder.typeBadge.setText(bean.getCount());
            viewHolder.typeBadge.setBackgroundResource(R.drawable.ic_cardtype_bg_bluedark);
            viewHolder.typeBadge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space in the row's layout, unlike GONE.
            viewHolder.typeBadge.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Replaces the single selected index and redraws. There is no range check, so a value outside
     * the list leaves no row highlighted.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private static class CardViewHolder{
        //卡名称
        TextView name;
        //卡折扣描述
        TextView promotionDes;
        //卡现价
        TextView price;
        //卡原价
        TextView oldPrice;
        //选中标识
        ImageView check;
        //卡类型标识
        TextView typeBadge;
        //主要布局
        LinearLayout mainLayout;
    }
}
