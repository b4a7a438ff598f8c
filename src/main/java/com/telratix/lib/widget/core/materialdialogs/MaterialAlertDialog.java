package com.telratix.lib.widget.core.materialdialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * An alert dialog with a title, a message and buttons, set up through its Builder.
 */
public class MaterialAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
