/*
 * Builds a payment dialog from a layout with a title, a message text, a content container and two
 * buttons. Builder stores the button texts, listeners and an optional content view. create()
 * inflates the layout, hides any button whose text was not set, and forwards button clicks to the
 * DialogInterface listeners with BUTTON_POSITIVE or BUTTON_NEUTRAL. The window keeps the size
 * given by the theme.
 */
package com.telratix.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratix.lib.AppResources;

/**
 * 描述：常用支付对话框自定义窗体
 */
public class PayDialog extends Dialog {

    public PayDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 弹出框的构造器
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText, neutralText;
        private OnClickListener positiveListener, neutralListener;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog content from a View
         */
        public Builder setContent(View view) {
            // Used only when no message is set. In that case create() removes the content
            // container's children and adds this view at match-parent size.
            this.contentView = view;
            return this;
        }

        /**
         * Set the positive button text and it's listener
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
            // A null text hides the neutral button. A non-null text is only stored as the view's
            // tag and is not shown.
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public PayDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final PayDialog dialog = new PayDialog(context, AppResources.StyleRes.Dialog);
            // A fresh layout is inflated on each call, so each create() returns an independent
            // dialog.
            View layout = inflater.inflate(AppResources.LayoutRes.view_yizi_pay_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (title != null) {
                ((TextView) layout.findViewById(AppResources.IdRes.yz_dialogpay_tv_title)).setText(title);
            }
            // set the positive button
            if (positiveText != null) {
                ((Button) layout.findViewById(AppResources.IdRes.yz_dialogpay_positiveButton)).setText(positiveText);
                // A button with text but no listener is shown without a click handler from this
                // builder.
                if (positiveListener != null) {
                    layout.findViewById(AppResources.IdRes.yz_dialogpay_positiveButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Clicks only call the listener; dismissing the dialog is up to it.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
                layout.findViewById(AppResources.IdRes.yz_dialogpay_positiveButton).setVisibility(View.GONE);
            }
            // set the neutral button
            if (neutralText != null) {
                layout.findViewById(AppResources.IdRes.yz_dialogpay_neutralButton).setTag(neutralText);
                if (neutralListener != null) {
                    layout.findViewById(AppResources.IdRes.yz_dialogpay_neutralButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
            } else {
                layout.findViewById(AppResources.IdRes.yz_dialogpay_neutralButton).setVisibility(View.GONE);
            }
            // set the message
            if (message != null) {// 该判断是为了消息优先
                ((TextView) layout.findViewById(AppResources.IdRes.yz_dialogpay_message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(AppResources.IdRes.yz_dialogpay_content)).removeAllViews();
                ((LinearLayout) layout.findViewById(AppResources.IdRes.yz_dialogpay_content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Replaces the window content with the same layout so it is shown once; the dialog is
            // returned without being shown.
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
