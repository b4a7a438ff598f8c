package com.telratix.lib;

import com.gardano.app.R;

/**
 * The app's resources as the com.telratix.lib classes name them.
 */
public class AppResources {

	public static class AnimRes {
		public static final int slide_in_left = R.anim.slide_in_left;
		public static final int slide_out_right = R.anim.slide_out_right;
	}
}
