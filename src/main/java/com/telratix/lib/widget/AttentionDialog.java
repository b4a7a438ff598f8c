/*
 * Builds a full-screen notice dialog whose confirm button is tied to a "have read" checkbox.
 * Builder collects the title, message, button texts, listeners and scroll-bar flag. create()
 * inflates the layout, fills each part from those values or from fixed defaults, and wires clicks
 * to the supplied DialogInterface listeners. The dialog keeps its checkbox and confirm button in
 * fields, so the checkbox listener can enable or disable the button each time the box changes.
 * Clicks only forward to the listeners and never dismiss the dialog themselves.
 */
package com.telratix.lib.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telratix.lib.AppResources;

/**
 * 描述：常用对话框自定义窗体
 */
@SuppressLint("CutPasteId")
public class AttentionDialog extends Dialog {

    @TargetApi(13)
    public AttentionDialog(Context context, int theme) {
        super(context, theme);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here, and so does Builder.create(), since it passes its own context.
        setOwnerActivity((Activity) context);
    }

    /**
     * 显示是否阅读警告按钮checkbox
     */
    private CheckBox checkBox = null;
    /**
     * 确定按钮
     */
    private Button positiveButton = null;

    /**
     * 弹出框的构造器
     */
    public static class Builder {
        /**
         * Fields stay null until their setter runs. create() treats a null title or button text as
         * "use the default" and a null message as "fall through to the next content case".
         */
        private Context context;
        private String title;
        private String message;
        private String positiveText, neutralText;
        private OnClickListener positiveListener, neutralListener;
        private View contentView;
        private boolean checked = false;
        /**
         * Only decides whether create() shows the scroll view's vertical scroll bar; it does not
         * stop the content from scrolling.
         */
        private boolean scrollable = true;

        /**
         * 是否显示滚动条
         *
         * @param scrollable boolean
         * @return this
         */
        public Builder setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * A null text leaves create() to show its fixed default label on the confirm button.
         */
        public Builder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the neutral button text and it's listener
         */
        public Builder setNeutralButton(String neutralText, OnClickListener listener) {
            // The neutral text is never displayed: create() stores it as the neutral view's tag,
            // and a null text instead gives that view a close-icon background.
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public AttentionDialog create() {
            // Everything below runs on each call, so every create() returns a new dialog with
            // freshly inflated views.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final AttentionDialog dialog = new AttentionDialog(context, AppResources.StyleRes.Dialog);
            // remove the window padding and fill the screen
            Window window = dialog.getWindow();
            // Clearing the decor padding and setting both window dimensions to MATCH_PARENT makes
            // the dialog cover the whole screen instead of the theme's default size.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // Inflated with no parent; every later lookup goes through this layout.
            View layout = inflater.inflate(AppResources.LayoutRes.view_yizi_attention_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // ---------------------- 标题文字 ---------------------
            if (title != null) {
                ((TextView) layout.findViewById(AppResources.IdRes.yz_dialogattention_title)).setText(title);
            } else {
                ((TextView) layout.findViewById(AppResources.IdRes.yz_dialogattention_title)).setText("用户须知");
            }

            // ---------------------- 确定按钮 ---------------------
            if (positiveText != null) {// set the positive button
                ((Button) layout.findViewById(AppResources.IdRes.yz_dialogattention_positiveButton)).setText(positiveText);
                // A text without a listener leaves the button with no click handler from this
                // builder.
                if (positiveListener != null) {
                    layout.findViewById(AppResources.IdRes.yz_dialogattention_positiveButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Passes this dialog and BUTTON_POSITIVE to the caller's listener; the
                            // dialog stays open unless that listener dismisses it.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                ((Button) layout.findViewById(AppResources.IdRes.yz_dialogattention_positiveButton)).setText("同意");
            }

            // cb_block与按钮的绑定
            dialog.checkBox = (CheckBox) layout.findViewById(AppResources.IdRes.cb_read);
            // Both views are kept in fields of the dialog so the checkbox listener can reach the button;
            // each dialog refers to its own views.
            dialog.positiveButton = (Button) layout.findViewById(AppResources.IdRes.yz_dialogattention_positiveButton);

            // Fires only when the checked state changes, so the button's enabled state follows the
            // box from the first toggle on; before that it is whatever the layout declares.
            dialog.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Drawable drawable;

                    // Unchecked gives the gray icon and disables the confirm button and makes it
                    // unclickable; the checked branch restores both and uses the orange icon.
                    if (!isChecked) {

                        drawable = context.getResources().getDrawable(AppResources.DrawableRes.ic_rb_unchecked_gray);
                        dialog.positiveButton.setEnabled(false);
                        dialog.positiveButton.setClickable(false);
                        dialog.positiveButton.setBackgroundResource(AppResources.DrawableRes.ic_bg_rt_blue_dark);

                    } else {

                        drawable = context.getResources().getDrawable(AppResources.DrawableRes.ic_rb_checked_orange);
                        dialog.positiveButton.setEnabled(true);
                        dialog.positiveButton.setClickable(true);
                        dialog.positiveButton.setBackgroundResource(AppResources.DrawableRes.ic_bg_rt_blue_dark);

                    }

                    // setCompoundDrawables draws nothing for a drawable without bounds, so they
                    // are set to its minimum size before it goes to the left of the checkbox text.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    dialog.checkBox.setCompoundDrawables(drawable, null, null, null);

                }
            });

            // ---------------------- 右上角取消按钮 ---------------------
            if (neutralText != null) {// set the neutral button

                // The tag carries the neutral text; this builder sets no visible text on the view.
                layout.findViewById(AppResources.IdRes.yz_dialogattention_neutralButton).setTag(neutralText);
                if (neutralListener != null) {
                    layout.findViewById(AppResources.IdRes.yz_dialogattention_neutralButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Reports BUTTON_NEUTRAL with this dialog; closing is again left to
                            // the listener.
                            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }

            } else {

                // Without neutral text the view only gets the close icon as background, and no
                // click listener is attached.
                layout.findViewById(AppResources.IdRes.yz_dialogattention_neutralButton).setBackgroundResource(AppResources.DrawableRes.ic_close_pink);

            }

            // ---------------------- 弹出框的信息内容（尝试传文字信息、view） ---------------------
            if (message != null) {// 该判断是为了消息优先

                ((TextView) layout.findViewById(AppResources.IdRes.yz_dialogattention_messages)).setText(message);


            } else if (contentView != null) {

                ((ScrollView) layout.findViewById(AppResources.IdRes.yz_dialogattention_scrollview)).removeAllViews();
                ((ScrollView) layout.findViewById(AppResources.IdRes.yz_dialogattention_scrollview)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            } else {

                // Reached only when both message and contentView are null. The scroll view and
                // message text are forced visible and filled with a fixed default notice.
                if (message == null) {
                    layout.findViewById(AppResources.IdRes.yz_dialogattention_scrollview).setVisibility(View.VISIBLE);
                    layout.findViewById(AppResources.IdRes.yz_dialogattention_messages).setVisibility(View.VISIBLE);
                    ((TextView) layout.findViewById(AppResources.IdRes.yz_dialogattention_messages)).setText("学员添加须知");

                }

            }
            if (scrollable) {
                layout.findViewById(AppResources.IdRes.yz_dialogattention_scrollview).setVerticalScrollBarEnabled(true);
            } else {
                layout.findViewById(AppResources.IdRes.yz_dialogattention_scrollview).setVerticalScrollBarEnabled(false);
            }

            // Sets the same layout as the window content, replacing what addContentView attached,
            // so the layout appears once.
            dialog.setContentView(layout);

            // Returned without being shown; the caller must call show().
            return dialog;

        }
    }
}
