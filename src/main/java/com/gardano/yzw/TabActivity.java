/*
 * Opens in portrait and places one fragment in its container, chosen by the "tabids" int extra. A
 * value of 1 shows TabTeachFragment and 2 shows TabNewsFragment, each with the action bar hidden.
 * A missing or other value (the default is 0) commits an empty transaction and leaves the
 * container blank. The back key finishes the activity with a slide animation.
 */
package com.gardano.yzw;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.gardano.yzw.dances.util.YZBaseTitleActivity;

/**
 * 底部Tab: 老师 / 新闻
 * 
 */
public class TabActivity
		extends YZBaseTitleActivity
{
	/**
	 * 要加载的Fragment类型id
	 */
	public static final String FRAGMETN_KEY = "tabids";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_tab);
		int tabids = getIntent().getIntExtra(FRAGMETN_KEY, 0);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (tabids)
		{
		case 1:
			hideActionBar();
			ft.replace(R.id.at_tab_main, new TabTeachFragment());
			break;
		
		case 2:
			hideActionBar();
			ft.replace(R.id.at_tab_main, new TabNewsFragment());
			break;
		}
		// The commit runs in every case, even when no fragment was added.
		ft.commit();
		
		initView();
		
	}
	
	@Override
	protected void initView()
	{

	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and true is returned, so the default back handling never
		// runs.
		if(keyCode ==KeyEvent.KEYCODE_BACK){	
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			finish();
			return true;
		}		
		return super.onKeyDown(keyCode, event);
	}
	
}
