package com.gardano.yzw;

import android.app.Activity;
import android.view.View;

/**
 * The title bar of the wrap_content frame that BaseTitleActivity installs: its back button
 * closes the screen, and the bar can be hidden.
 */
public class ActionBar {

	private View mBar;

	public ActionBar(final Activity activity) {
		mBar = activity.findViewById(R.id.action_bar);
		activity.findViewById(R.id.ab_iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void hideActionBar() {
		mBar.setVisibility(View.GONE);
	}

}
