/*
 * Builds its view in code from the arguments that AbDialogUtil.showLoadDialog sets: an image
 * turning once a second about its centre, with the message below it. The load listener from
 * AbDialogFragment starts the work, and loadFinish closes the dialog.
 */
package org.ralrefen.library.zimu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Loading dialog: a turning image above a message, closed by loadFinish.
 */
public class AbLoadDialogFragment extends AbDialogFragment {

	/**
	 * These keys must match the ones AbDialogUtil writes. If the drawable key is absent, getInt
	 * returns 0, and if the message key is absent, getString returns null.
	 */
	static final String ARG_INDETERMINATE_DRAWABLE = "indeterminateDrawable";
	static final String ARG_MESSAGE = "message";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		ImageView image = new ImageView(getActivity());
		image.setImageResource(args.getInt(ARG_INDETERMINATE_DRAWABLE));
		// Pivots at half the image's own width and height, so it spins in place.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		image.startAnimation(rotate);
		layout.addView(image);

		TextView message = new TextView(getActivity());
		message.setText(args.getString(ARG_MESSAGE));
		message.setGravity(Gravity.CENTER);
		message.setPadding(0, padding / 2, 0, 0);
		layout.addView(message);
		return layout;
	}

	/**
	 * Closes the dialog once loading is done.
	 */
	public void loadFinish() {
		// A load that a turned screen started can end after the dialog has left that screen.
		if (isAdded()) {
			// Allowing state loss lets the dialog close even after the activity has saved its
			// state, when a plain dismiss would throw.
			dismissAllowingStateLoss();
		}
	}
}
