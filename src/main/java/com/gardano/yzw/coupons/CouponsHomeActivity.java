/*
 * A two-page coupon screen: "可用券" (page 0) and "历史券" (page 1). Each title switches the ViewPager
 * to its page and recolors both titles. A cursor image slides beneath the titles to follow the
 * pager's scroll. initView must set screenWidth (in initCouponsTitleData) before setImageWidth
 * sizes the cursor. It then reads lp afterwards, so the scroll listener moves the new layout
 * params object.
 */
package com.gardano.yzw.coupons;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.ui.fragment.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

import com.telratix.lib.widget.NoScrollViewPaper;

public class CouponsHomeActivity extends YZBaseTitleActivity {

	private NoScrollViewPaper fthvp;
	private ImageView ivCursor;
	/**
	 * Left padding that centers the cursor inside one title slot.
	 */
	private int offset;//偏移量
	private int screenWidth=0;
	/**
	 * The width of one title slot, for example 1080 / 2 = 540 px.
	 */
	private int screen1_2;//屏幕宽度按标题数量平分后的宽度
	private LinearLayout.LayoutParams lp;
	private TextView mtvKeyong,mtvHistory;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private List<CouponsTitleBean> mlistCouponsType = new ArrayList<CouponsTitleBean>();
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_couponshome);
		setTitle("我的优惠券");
	}	@Override
	protected void initView() {
		super.initView();
		ivCursor = (ImageView) findViewById(R.id.ach_iv_cursor);
		mtvKeyong = (TextView) findViewById(R.id.ach_tv_keyongquan);
		mtvHistory = (TextView) findViewById(R.id.ach_tv_lishiquan);
		fthvp = (NoScrollViewPaper) findViewById(R.id.ach_vp);
		mlistCouponsType.add(new CouponsTitleBean(1, "可用券"));
		mlistCouponsType.add(new CouponsTitleBean(2, "历史券"));
		initCouponsTitleData(mlistCouponsType);
		initPagerData(mlistCouponsType);
		setImageWidth();
		// Read after setImageWidth has replaced the params, so lp is the object that carries the
		// half-screen width.
		lp = (LinearLayout.LayoutParams) ivCursor.getLayoutParams();
	}
	/** 
	 * 设置游标宽度
	 * */
	private void setImageWidth(){
		//游标宽度为屏幕宽度的一半
		ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(ivCursor.getLayoutParams());
		margin9.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(margin9);
		// Half the screen, for example 540 px on a 1080 px display. With two titles this equals
		// screen1_2, so offset works out to 0.
		layoutParams9.width = screenWidth/2;
		ivCursor.setLayoutParams(layoutParams9);
	}
	/**
	 * 初始化标题
	 */
	private void initCouponsTitleData(List<CouponsTitleBean> listCouponsTitle){
		//获取屏幕宽度。
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Integer division, so an empty title list would throw ArithmeticException.
		screen1_2 = (screenWidth/listCouponsTitle.size());
		mtvKeyong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fthvp.setCurrentItem(0);
				mtvKeyong.setTextColor(getResources().getColor(R.color.pink));
				mtvHistory.setTextColor(getResources().getColor(android.R.color.black));
			}
		});
		mtvHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fthvp.setCurrentItem(1);
				mtvHistory.setTextColor(getResources().getColor(R.color.pink));
				mtvKeyong.setTextColor(getResources().getColor(android.R.color.black));
			}
		});
	}
	/**
	 * 初始化界面
	 */
	private void initPagerData(List<CouponsTitleBean> listCouponsType){
		// The page order here must match the click handlers, which use index 0 for 可用 and 1 for
		// 历史.
		fragmentList.add(new FragmentCoupons(1));
		fragmentList.add(new FragmentCouponsHistory(2));
		fthvp.setAdapter(new FragmentListAdapter(getSupportFragmentManager(),fragmentList));
		fthvp.setAdapter(new FragmentListAdapter(mFragmentManager,fragmentList));
		fthvp.setCurrentItem(0);
		fthvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				// (slot width − cursor width) / 2. With 540 and 540 this is 0.
				offset = (screen1_2-ivCursor.getLayoutParams().width)/2;
				if (position==0) {
					// Halving the scroll pixels maps one full page swipe (about the screen width,
					// 1080 px) onto one slot (540 px). Halfway through a swipe, 540 px gives
					// leftMargin 270 + offset.
					lp.leftMargin=positionOffsetPixels/2+offset;//实现平滑切换
				} else if (position == 1) {
					// Page 1 starts one slot to the right, at 540 + offset.
					lp.leftMargin=positionOffsetPixels/2+screen1_2+offset;//实现平滑切换
				}
				// Setting the params again makes the cursor lay out at its new margin.
				ivCursor.setLayoutParams(lp);  
			}
			@Override
			public void onPageSelected(int arg0) {				
			}
		});
	}	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
