package org.ralrefen.library.zimu;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog fragment that tells its load listener, once it is on screen, to start loading.
 */
public class AbDialogFragment extends DialogFragment {

	public interface AbDialogOnLoadListener {
		void onLoad();
	}

	private AbDialogOnLoadListener mOnLoadListener;
	private boolean mLoadStarted;

	public void setAbDialogOnLoadListener(AbDialogOnLoadListener listener) {
		mOnLoadListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is not restored with the dialog: one that the framework restores (after a
		// rotation) closes, as nothing would load or close it; the new screen shows its own.
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	/**
	 * The listener is called once, the first time the dialog has started.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mOnLoadListener != null && !mLoadStarted) {
			mLoadStarted = true;
			mOnLoadListener.onLoad();
		}
	}
}
