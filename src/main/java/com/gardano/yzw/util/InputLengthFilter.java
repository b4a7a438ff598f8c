package com.gardano.yzw.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Limits what can be typed into a text field.
 */
public class InputLengthFilter {

	/**
	 * Cuts the field's text to maxLength characters as it is typed and then shows message (none
	 * when empty).
	 */
	public static void limitLength(final Activity activity, EditText editText, final int maxLength,
			final String message) {
		editText.addTextChangedListener(new MaxLengthWatcher(maxLength) {
			@Override
			public void afterTextChanged(Editable s) {
				boolean tooLong = s.length() > maxLength;
				super.afterTextChanged(s);
				if (tooLong && !TextUtils.isEmpty(message)) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
