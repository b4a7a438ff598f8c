/*
 * Renders each Coupons item as an item_list_coupons row and reuses recycled rows through a
 * ViewHolder1 kept in the row's tag. getView restyles the row on every call, because a recycled
 * row still carries the previous coupon's text, colors and visibility. Two constructor flags set
 * the look: mIsUseful picks the pink or grey style, and mIsSelect shows or hides the check icon.
 * The one checked row is the one at selectIndex, and setSelectIndex and setList both redraw the
 * list through notifyDataSetChanged.
 */
package com.gardano.yzw.coupons;

import com.gardano.yzw.model.Coupons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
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

/* 优惠券list适配器*/

public class CouponsListAdapter extends BaseAdapter {
	private Context       mContext;
	private List<Coupons> mlist;
	private boolean       mIsUseful;
	private LayoutInflater mInflater;
	/**
	 * Only stored for callers through getmSelectCoupons and setmSelectCoupons; getView never reads
	 * it.
	 */
	private Coupons         mSelectCoupons;
	/**
	 * Zero-based row index that is drawn checked; -1 matches no row, so nothing is checked.
	 */
	private int  selectIndex = -1;
	private boolean mIsSelect = false;//控制是否显示勾选的状态 (展示时是不显示的)
	private static List<Coupons> mListSelected = new ArrayList<Coupons>();
	
	public CouponsListAdapter(Context context, List<Coupons> list,int position, boolean isuseful,boolean isSelect)
	{
		this.mContext = context;
		this.mlist    = list;
		this.mIsUseful = isuseful;
		this.mIsSelect = isSelect;
		// position is one-based, so passing 3 checks row index 2, and passing 0 gives -1 and
		// checks nothing.
		this.selectIndex = position-1;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the backing list and redraws it; getCount and getItem read whatever list is
	 * current.
	 */
	public void setList(List<Coupons> list)
	{
		this.mlist = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder1 holder;
		// A null convertView means a new row is inflated and its views are looked up once;
		// otherwise the holder cached in the tag is reused.
		if(convertView==null)
		{
			holder = new ViewHolder1();
			convertView = mInflater.inflate(R.layout.item_list_coupons, null);
			
			holder.mLayoutMain    = (LinearLayout)convertView.findViewById(R.id.fco_i_layout_main);
			holder.mviewline   = convertView.findViewById(R.id.fco_line);
		    holder.mrbSelect      = (ImageView)convertView.findViewById(R.id.fco_rb_select);
			holder.mtvCouponsMoney= (TextView)convertView.findViewById(R.id.fco_tv_coupon_money);
			holder.mtvStatus      = (TextView)convertView.findViewById(R.id.fco_tv_status);
			// Saves the status text's original ColorStateList so a recycled row that was greyed
			// can get its default color back later.
			holder.mtvStatus.setTag(holder.mtvStatus.getTextColors());
			holder.mtvEndTime     = (TextView)convertView.findViewById(R.id.fco_tv_enddate);
			holder.mtvDes         = (TextView)convertView.findViewById(R.id.fco_tv_des);
			holder.mtvType        = (TextView)convertView.findViewById(R.id.fco_tv_type);
			holder.mtvScaleMoney  = (TextView)convertView.findViewById(R.id.fco_tv_scale_money);   
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder1)convertView.getTag();
		}	
		
		// Compares against selectIndex on every bind, so the checked icon follows the index and
		// not the recycled view.
		if(position == selectIndex){
			convertView.setSelected(true);
			holder.mrbSelect.setImageResource(R.drawable.ic_checkbox_check);			
		}else{
			convertView.setSelected(false);
			holder.mrbSelect.setImageResource(R.drawable.ic_checkbox_gray_uncheck);
		}

		final Coupons c = (Coupons) getItem(position);
		//是否可以使用的背景
		if(mIsUseful)
		{
			holder.mLayoutMain.setBackgroundResource(R.drawable.ic_bg_coupons_pink);
		}else{

			holder.mLayoutMain.setBackgroundResource(R.drawable.ic_bg_coupons_gray);
		}
		//是否需要显示勾选框
		if(mIsSelect)
		{
			holder.mrbSelect.setVisibility(View.VISIBLE);
		}else{
			holder.mrbSelect.setVisibility(View.GONE);
		}
	    //展示哪种样式的优惠券
		if(TextUtils.equals("0", c.getType()))
		{
			// Type "0" is an amount in hundredths, divided with integer division: "1550" shows as
			// 15元. Type "1" shows the raw value as a discount, for example "8" shows as 8折.
			holder.mtvCouponsMoney.setText(c.getCoupon_money()!=null?(Long.valueOf(c.getCoupon_money())/100)+"元":"0元");
		}else if(TextUtils.equals("1", c.getType()))
		{                 
			holder.mtvCouponsMoney.setText(c.getCoupon_money()!=null?(c.getCoupon_money())+"折":"不打折");
		}
		// 优惠券标题
		holder.mtvType.setText(c.getTitle());
		// Joins the area text, the usage text and the spend threshold, each present only when
		// non-blank or positive. An ambit of "5000" adds "满50元可用" as the last part, with no
		// newline after it.
		String des  = (c.getArea_des().trim().length()==0?"":c.getArea_des()+"\n")
				+(c.getUse_des().trim().length()==0?"":c.getUse_des()+"\n")
				+(c.getAmbit()==null?"":(Float.parseFloat(c.getAmbit())<=0?"":"满"+Long.valueOf(c.getAmbit())/100+"元可用"));
	     //有满多少元可用的门槛时高亮金额
		if(c.getAmbit()!=null&&Float.parseFloat(c.getAmbit())>0f)
		{
			SpannableString ss = new SpannableString(des);
			// Highlights the number between the last "满" and the 3-character suffix "元可用", e.g. "满50元可用"
			// colors "50". This relies on that threshold text closing des.
			ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink)), des.lastIndexOf("满")+1,des.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mtvDes.setText(ss);
		}else{
			holder.mtvDes.setText(des);
		}
		
		//还有多少天过期
		String overday = "还有"+c.getOverday()+"天过期";
		// An overday of "0" hides the status here. Otherwise "还有7天过期" is built, and the span from
		// 2 to length-2 colors just "7".
		if(TextUtils.equals("0", c.getOverday()))
		{
			holder.mtvStatus.setVisibility(View.GONE);
		}else{
			SpannableString ss = new SpannableString(overday);
			ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink)), 2,overday.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mtvStatus.setText(ss);
		}
		// The status text and color set here can still be overridden by the status checks below.
		holder.mtvEndTime.setText(c.getDate_des());
		//已过期或者已使用的样式
		if(TextUtils.equals("2", c.getStatus()))
		{
			// Status "2" (expired) and "1" (used) replace the day count with a fixed label in the
			// grey color.
			holder.mtvStatus.setText("已过期");
			holder.mtvStatus.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
		}else if(TextUtils.equals("1", c.getStatus()))
		{
			holder.mtvStatus.setText("已使用");
			holder.mtvStatus.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
		}else{
			// Any other status restores the color saved in the tag at inflate time.
			holder.mtvStatus.setTextColor((ColorStateList) holder.mtvStatus.getTag());
		}
		if(c.getOverday()==null||c.getOverday().trim().length()==0){
			holder.mtvStatus.setVisibility(View.GONE);
		} 
		else
		{
			holder.mtvStatus.setVisibility(View.VISIBLE);
		}
		
		
		//不可用优惠券不同样式
		if(mIsUseful)
		{
			// The grey branch also greys the amount, scale and title text, and it sets des again
			// without the highlight span.
			holder.mLayoutMain.setBackgroundResource(R.drawable.ic_bg_coupons_pink);
			holder.mviewline.setBackgroundResource(R.drawable.ic_linexuxian_pink);
		}else{
			holder.mviewline.setBackgroundResource(R.drawable.ic_linexuxian_gray);
			holder.mLayoutMain.setBackgroundResource(R.drawable.ic_bg_coupons_gray);
			holder.mtvScaleMoney.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
			holder.mtvCouponsMoney.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
			holder.mtvDes.setText(des);
			holder.mtvDes.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
			holder.mtvType.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
			holder.mtvStatus.setVisibility(View.VISIBLE);
			holder.mtvStatus.setTextColor(mContext.getResources().getColor(R.color.tv_classes));
		}
		
		//没有过期天数时隐藏状态
		if(c.getOverday()!=null)
		{
			// This last check decides the status visibility over the earlier ones. It is hidden
			// when overday is blank, or when it is "0" and the coupon is neither used nor expired,
			// so "0" still shows the 已过期 or 已使用 label.
			if (c.getOverday().trim().length()==0
					|| (TextUtils.equals("0", c.getOverday()) && !TextUtils.equals("1", c.getStatus()) && !TextUtils.equals("2", c.getStatus()))) {
				holder.mtvStatus.setVisibility(View.GONE);
			} else {
				holder.mtvStatus.setVisibility(View.VISIBLE);
			}
		}else{
			// A null overday always hides the status line.
			holder.mtvStatus.setVisibility(View.GONE);
		}

		return convertView;
	}                                                                  
	
    /**
     * Pass -1 to clear the check; the redraw repaints every visible row's icon.
     */
    public void setSelectIndex(int i){  
       selectIndex = i;  
       notifyDataSetChanged();  
    }  
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row; mrbSelect is
	 * package-visible so other code can set the icon directly.
	 */
	public static class ViewHolder1
	{
		private LinearLayout  mLayoutMain;
		private View     mviewline;
	    ImageView        mrbSelect;
		private TextView mtvCouponsMoney;
		private TextView mtvStatus;
		private TextView mtvEndTime;
		private TextView mtvDes;
		private TextView mtvType;
		private TextView mtvScaleMoney;
	}

	/**
	 * Returns whatever was last passed to setmSelectCoupons, or null if nothing was.
	 */
	public Coupons getmSelectCoupons() {
		return mSelectCoupons;
	}

	public void setmSelectCoupons(Coupons mSelectCoupons) {
		this.mSelectCoupons = mSelectCoupons;
	}
}
