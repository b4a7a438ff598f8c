package com.gardano.yzw;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telratix.lib.dialog.CustomDialog;

/**
 * The comment box of the old community screens: one input and a send button. The text is handed
 * to the listener and the dialog closes.
 */
public class MyCustomDialog extends CustomDialog {

	public interface OnCustomDialogListener {
		void back(EditText et, String sContent);
	}

	private final OnCustomDialogListener listener;
	private EditText editText;

	public MyCustomDialog(Context context, int theme, OnCustomDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_dialog);
		editText = (EditText) findViewById(R.id.apyq_group_discuss);
		findViewById(R.id.apyq_group_discuss_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(getContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					listener.back(editText, content);
					dismiss();
				}
			}
		});
	}

	/**
	 * The input; there once the dialog has been shown.
	 */
	public EditText getEditText() {
		return editText;
	}

	public void setEditTextHint(String hint) {
		editText.setHint(hint);
	}

	/**
	 * Focuses the input and brings up the keyboard; may be called from any thread.
	 */
	public void setEditFocus() {
		editText.post(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
}
