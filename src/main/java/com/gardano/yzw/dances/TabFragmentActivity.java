/*
 * Screen that hides the action bar and shows one FragmentPoint in the atf_tab_main container.
 */
package com.gardano.yzw.dances;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.gardano.yzw.R;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;

/**
 * Title:TabFragmentActivity
 *
 * Description: 课程以及入口
 *
 */
public class TabFragmentActivity extends YZBaseTitleActivity {

	private FragmentTransaction ft;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabfragment);
		hideActionBar();
		ft = getSupportFragmentManager().beginTransaction();
		// replace swaps out whatever is in the container, so recreating the activity installs a
		// new FragmentPoint.
		ft.replace(R.id.atf_tab_main, new FragmentPoint()).commit();
	}
}
