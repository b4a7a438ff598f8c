/*
 * A themed dialog that collects one comment in an EditText and hands it to an OnSubmitListener.
 * The input and the submit button are looked up in onCreate, so setHint, limitInputLength and
 * dismiss can only run after the dialog has been created; showKeyboard checks for a null input
 * instead. Pressing submit trims the text and rejects empty text or more than 100 characters with
 * a toast. Otherwise it calls the listener and then dismisses the dialog, which hides the soft
 * keyboard first.
 */
package com.gardano.yzw.community;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.gardano.app.R;
import com.gardano.yzw.util.MaxLengthWatcher;
import com.telratix.lib.util.ToastUtils;

public class EditCommentDialog extends Dialog {


  /**
   * Assigned in onCreate and null until then.
   */
  private EditText input;


  /**
   * Must be set before the user can submit, either here or through the three-argument constructor,
   * because the submit handler calls it without a null check.
   */
  private OnSubmitListener callback;


  public void setCallback(OnSubmitListener callback) {
    this.callback = callback;
  }

  /**
   * Leaves callback null, so setCallback has to be called before the dialog is shown.
   */
  public EditCommentDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  public EditCommentDialog(Context context, int themeResId, OnSubmitListener callback) {
    super(context, themeResId);
    this.callback = callback;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.edit_dialog);
    input = (EditText) findViewById(R.id.apyq_group_discuss);
    // 提交按钮的动作
    Button submit = (Button) findViewById(R.id.apyq_group_discuss_submit);
    submit.setOnClickListener(submitClickListener);
  }

  public void setHint(final String hint) {
    input.setHint(hint);
  }

  /**
   * 限制输入长度
   */
  public void limitInputLength() {
    // The watcher caps typing at 100 characters, the same limit that submit enforces.
    final int maxLength = 100;
    input.addTextChangedListener(new MaxLengthWatcher(maxLength));
  }

  /**
   * 弹出虚拟键盘
   */
  public void showKeyboard() {
    if (input != null) {
      //设置可获得焦点
      input.setFocusable(true);
      input.setFocusableInTouchMode(true);
      //请求获得焦点
      input.requestFocus();
      //调用系统输入法
      InputMethodManager inputManager = (InputMethodManager) input
        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      // Focus is taken first so the keyboard attaches to this field, and SHOW_IMPLICIT makes the
      // request a soft one.
      inputManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public EditText getInput() {
    return input;
  }

  @Override
  public void dismiss() {
    //关闭键盘
    InputMethodManager inputMethodManager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is hidden while the field is still attached to its window, and only then is the
    // window dismissed.
    inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    //彻底dismiss弹出框
    super.dismiss();
  }


  /**
   * Receives the field itself together with its trimmed text.
   */
  public interface OnSubmitListener {
    public void onSubmit(EditText editText, String content);
  }


  private View.OnClickListener submitClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      // Example: "  nice  " becomes "nice", and a field holding only whitespace becomes empty and
      // takes the first branch.
      String comment = String.valueOf(input.getText().toString().trim());

      if (comment.equals("") || comment.equals(null)) {
        ToastUtils.show("内容不能为空");
      } else if (comment.length() > 100) {
        ToastUtils.show("字数不得超过100");
      } else {
        // The listener runs before dismiss, so it sees the field with its text still in place.
        callback.onSubmit(input, comment);
        dismiss();
      }
    }
  };


}
