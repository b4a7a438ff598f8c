/*
 * Builds a two-tab home screen with a FragmentTabHost, one tab for courses and one for points. The
 * fragment, icon and label arrays are matched by index. onCreate makes one indicator view per tab
 * with getTabItemView, adds the tab, styles its widget child, and then selects the first tab.
 */
package com.gardano.yzw.dances;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.dances.util.OnPageChangeListener;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;

public class DanceHomeActivity extends YZBaseTitleActivity implements OnPageChangeListener{

	private static final String TAG = DanceHomeActivity.class.getSimpleName();

	private FragmentTabHost mTabHost;
	private TabWidget mWidget;
	private Drawable mDrawable;
	private int mCurrentTab = 0;
	private long mFirstTime = 0;
	View oldView;
	View newView;
	
	//定义数组来存放Fragment界面
	private Class fragmentArray[] = {
		FragmentCourses.class,
		FragmentPoint.class
	};  
		
	//定义数组来存放Tab图片
	private int mImageViewArray[] = {
			R.drawable.select_dh_tab_course,
			R.drawable.select_dh_tab_point
	};  
		
	//Tab选项卡的文字
	private String mTextviewArray[] = {"课程", "网点"};
	
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_dancehome);
		mFragmentManager = getSupportFragmentManager();
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.adh_realtabcontent);
		
		int count = fragmentArray.length;  
		// Each tab is added before its widget child is styled, because getChildAt(i) exists only
		// once tab i has been added.
		for(int i = 0; i < count; i++) {  
			// 为每一个Tab按钮设置图标、文字和内容  
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));  
            // 将Tab按钮添加进Tab选项卡中  
            mTabHost.addTab(tabSpec, fragmentArray[i], null);  
            mWidget = mTabHost.getTabWidget();
            if(mWidget!=null){
            	mWidget.setDividerDrawable(null);  
                mWidget.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.gray_light));  
            }
		}
		
		//默认是第一个Fragment界面
		mTabHost.setCurrentTab(0);
		
		hideActionBar();
	}
	
	/**  
     * 给Tab按钮设置图标和文字  
     */
    private View getTabItemView(int index) {  
        View view = getLayoutInflater().inflate(R.layout.dh_tab_itemview, null);  
 
        ImageView imageView = (ImageView) view.findViewById(R.id.dhtiv_iv);  
        imageView.setImageResource(mImageViewArray[index]);  
 
        TextView textView = (TextView) view.findViewById(R.id.dhtiv_tv);  
        textView.setText(mTextviewArray[index]);  
 
        return view;  
    } 

	/**
	 * Left empty: page changes need no handling here.
	 */
	@Override
	public void onPageChange(int paramInt, Bundle paramBundle) {
		
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

}
