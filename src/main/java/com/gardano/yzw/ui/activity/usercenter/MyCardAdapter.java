/*
 * Binds the user's cards into RecyclerView rows, using one of two layouts picked by the card's
 * type. Type "1" shows the student's avatar and name; every other type shows a remaining-use count
 * in place of the avatar. Within each kind, status "2" or "2.0" switches to the expired
 * backgrounds and colours. Tapping a row opens the card's branch detail screen with its course and
 * branch.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.MyCardBean;
import com.gardano.yzw.ui.activity.dancesnew.CardBranchDetailActivity;
import com.gardano.yzw.util.IntentUtils;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.widget.CircleImageView;

import java.util.ArrayList;

public class MyCardAdapter extends RecyclerView.Adapter {
	private Context context;
	/**
	 * Held by reference, not copied; it may be null, in which case the adapter reports no rows.
	 */
	private ArrayList<MyCardBean> cards;

	public MyCardAdapter(Context context, ArrayList<MyCardBean> cards) {
		this.cards = cards;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return cards == null ? 0 : cards.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		// The cast holds because onCreateViewHolder returns only CardViewHolder.
		bindCard((CardViewHolder) holder, i);
	}

	public void bindCard(CardViewHolder holder, int i) {
		final MyCardBean card = cards.get(i);
		// A null entry skips all binding, so the recycled row keeps whatever text, colours and
		// click listener it had before.
		if (card != null) {
			holder.courseNameView.setText(card.getCourse_name());
			holder.locationView.setText(card.getBranch_name());
			holder.durationView.setText(card.getStart_end());
			// The avatar is requested for both card kinds, using an empty path when the card has
			// no student and R.drawable.ic_icon_default as the fallback.
			ImageLoader.loadImage(context, holder.logoView, card.getStudent() != null ? card.getStudent().getLogo() : "", R.drawable.ic_icon_default);
			if (TextUtils.equals(card.getType(), "1")) {
				holder.nameOrNumView.setText(card.getStudent() != null ? card.getStudent().getName() : "");
				holder.logoView.setVisibility(View.VISIBLE);
				holder.cardNumView.setVisibility(View.GONE);
				// Either string form of status 2 counts as expired; any other value, including
				// null, gets the normal look.
				if (TextUtils.equals(card.getStatus(), "2") || TextUtils.equals(card.getStatus(), "2.0")) {//过期状态
					holder.logoOverlayView.setVisibility(View.VISIBLE);
					holder.cardLayout.setBackgroundResource(R.drawable.card_orange_invalid);//过期背景
					holder.nameOrNumView.setBackgroundColor(context.getResources().getColor(R.color.card_item_tv_66));//过期灰色名称
					// Both states set the same detail-strip colour; only the overlay, card
					// background and name colour differ.
					holder.cardBranchDetailLayout.setBackgroundColor(context.getResources().getColor(R.color.cardbranchdetail_orangelight));
				} else {//正常状态
					holder.logoOverlayView.setVisibility(View.GONE);//logo不朦胧
					holder.cardLayout.setBackgroundResource(R.drawable.card_orange);//正常背景
					holder.nameOrNumView.setBackgroundColor(context.getResources().getColor(R.color.mycard_name_bluedark));//非过期蓝色名称
					holder.cardBranchDetailLayout.setBackgroundColor(context.getResources().getColor(R.color.cardbranchdetail_orangelight));
				}
			} else {//计次卡
				holder.logoView.setVisibility(View.GONE);
				holder.logoOverlayView.setVisibility(View.GONE);
				holder.cardNumView.setVisibility(View.VISIBLE);
				holder.nameOrNumView.setText("剩余次数");
				// The count string is parsed as a float, so a null count throws
				// NullPointerException and a non-numeric one throws NumberFormatException. For
				// example, "150" shows "99+", "-3" shows "0", and "7" or "7.0" is shown exactly as
				// received.
				if (Float.parseFloat(card.getCount()) >= 100) {//显示99+
					SpannableStringBuilder builder = new SpannableStringBuilder("99+");
					// Spans 2 to 3 cover only the "+", which is raised and set to 12dp because the
					// second argument makes the size density-independent.
					builder.setSpan(new SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(new AbsoluteSizeSpan(12, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.cardNumView.setText(builder);
				} else if (Float.parseFloat(card.getCount()) < 0) {//显示0
					holder.cardNumView.setText("0");
				} else {//正常显示
					holder.cardNumView.setText(card.getCount());
				}
				if (TextUtils.equals(card.getStatus(), "2") || TextUtils.equals(card.getStatus(), "2.0")) {//过期状态
					holder.cardNumView.setBackgroundResource(R.drawable.shape_mycard_logo_bg_gray);//过期灰色背景
					holder.cardLayout.setBackgroundResource(R.drawable.card_mazarine_invalid);//过期背景
					holder.nameOrNumView.setBackgroundColor(context.getResources().getColor(R.color.card_item_tv_66));//过期灰色名称
					holder.cardBranchDetailLayout.setBackgroundColor(context.getResources().getColor(R.color.cardbranchdetail_bluelight));
				} else {//正常状态
					holder.cardNumView.setBackgroundResource(R.drawable.shape_mycard_logo_bg_orange);//非过期橘色背景
					holder.cardLayout.setBackgroundResource(R.drawable.card_mazarine);//正常背景
					holder.nameOrNumView.setBackgroundColor(context.getResources().getColor(R.color.mycard_name_orange));//非过期橘色名称
					holder.cardBranchDetailLayout.setBackgroundColor(context.getResources().getColor(R.color.cardbranchdetail_bluelight));
				}
			}
			// The listener captures this card, so a recycled row opens the card it currently
			// shows; the bundle passes the course id, branch id and branch name.
			holder.mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("COURSE_ID", card.getCourse_id());
					b.putString("branch_id", card.getBranch_id());
					b.putString("branch_name", card.getBranch_name());
					IntentUtils.startActivitySlideRightWithBundle(context, CardBranchDetailActivity.class, b);
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCardViewHolder(parent, viewType);
	}

	public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent without attaching keeps the item root's layout_ attributes.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_mycard, parent, false);
		return new CardViewHolder(view);
	}

	class CardViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout mainLayout;
		public LinearLayout cardBranchDetailLayout;
		public RelativeLayout cardLayout;
		public TextView cardNumView;
		public TextView courseNameView;
		public TextView durationView;
		public TextView locationView;
		public TextView nameOrNumView;
		public CircleImageView logoView;
		public TextView logoOverlayView;

		public CardViewHolder(View itemView) {
			super(itemView);
			mainLayout = (LinearLayout) itemView.findViewById(R.id.ilmc_layout_main);
			cardBranchDetailLayout = (LinearLayout) itemView.findViewById(R.id.ilmc_layout_cardbranchdetail);
			cardLayout = (RelativeLayout) itemView.findViewById(R.id.ilmc_layout_card);
			cardNumView = (TextView) itemView.findViewById(R.id.ilmc_tv_cardnum);
			courseNameView = (TextView) itemView.findViewById(R.id.ilmc_tv_coursename);
			durationView = (TextView) itemView.findViewById(R.id.ilmc_tv_duration);
			locationView = (TextView) itemView.findViewById(R.id.ilmc_tv_location);
			nameOrNumView = (TextView) itemView.findViewById(R.id.ilmc_tv_nameornum);
			logoView = (CircleImageView) itemView.findViewById(R.id.ilmc_civ_logo);
			// This TextView lies over the avatar and is shown only for expired type "1" cards.
			logoOverlayView = (TextView) itemView.findViewById(R.id.ilmc_tv_logo_zhezhao);
		}
	}
}
