package org.ralrefen.library.zimu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Shows the AbDialogFragment dialogs.
 */
public class AbDialogUtil {

	private static final String TAG_LOAD_DIALOG = "AbLoadDialogFragment";

	/**
	 * Shows a loading dialog that cannot be cancelled; its load listener runs once it is on screen.
	 */
	public static AbLoadDialogFragment showLoadDialog(FragmentActivity activity, int indeterminateDrawable, String message) {
		AbLoadDialogFragment fragment = new AbLoadDialogFragment();
		Bundle args = new Bundle();
		args.putInt(AbLoadDialogFragment.ARG_INDETERMINATE_DRAWABLE, indeterminateDrawable);
		args.putString(AbLoadDialogFragment.ARG_MESSAGE, message);
		fragment.setArguments(args);
		fragment.setCancelable(false);
		fragment.show(activity.getSupportFragmentManager(), TAG_LOAD_DIALOG);
		return fragment;
	}
}
