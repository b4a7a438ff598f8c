package com.telratix.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratix.lib.AppResources.IdRes;
import com.telratix.lib.AppResources.LayoutRes;
import com.telratix.lib.AppResources.StyleRes;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class DialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveText,negativeText,neutralText;
        private  OnClickListener positiveListener,negativeListener,neutralListener;
        private View contentView;
        
        public DialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the displayed message.
         * 
         * @param message
         */
        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the displayed message from a string resource.
         * 
         * @param resId
         */
        public DialogBuilder setMessage(int resId) {
            message = (String) context.getText(resId);
            return this;
        }

        /**
         * Set the displayed message for the positive button, Set the listener
         * to be invoked when the positive button of the dialog is pressed.
         * 
         * @param resId
         * @param listener
         */
        public DialogBuilder setPositiveButton(int resId, OnClickListener listener) {
            positiveText = (String) context.getText(resId);
            positiveListener = listener;
            return this;
        }

        /**
         * Set the displayed message for the positive button, Set the listener
         * to be invoked when the positive button of the dialog is pressed.
         * 
         * @param text
         * @param listener
         */
        public DialogBuilder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * Set the displayed message for the negative button, Set the listener
         * to be invoked when the negative button of the dialog is pressed.
         * 
         * @param resId
         * @param listener
         */
        public DialogBuilder setNegativeButton(int resId, OnClickListener listener) {
            negativeText = (String) context.getText(resId);
            negativeListener = listener;
            return this;
        }

        /**
         * Set the displayed message for the negative button, Set the listener
         * to be invoked when the negative button of the dialog is pressed.
         * 
         * @param text
         * @param listener
         */
        public DialogBuilder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Set the tag for the neutral button, Set the listener
         * to be invoked when the neutral button of the dialog is pressed.
         * 
         * @param text
         * @param listener
         */
        public DialogBuilder setNeutralButton(String text, OnClickListener listener) {
        	neutralText = text;
        	neutralListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, StyleRes.Dialog);

            final View view = inflater.inflate(LayoutRes.view_yizi_dialog, null);  
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
            		ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if(title != null){
                ((TextView) view.findViewById(IdRes.yz_dialog_title)).setText(title);
            }else view.findViewById(IdRes.yz_dialog_title).setVisibility(View.GONE);
            // set the positive button text and click listener
			if(positiveText != null){
				((Button) view.findViewById(IdRes.yz_dialog_positiveButton)).setText(positiveText);
				if(positiveListener != null)
					view.findViewById(IdRes.yz_dialog_positiveButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
            }else view.findViewById(IdRes.yz_dialog_positiveButton).setVisibility(View.GONE);
            // set the second dialog button text and dialog click listener
			if(negativeText != null){
				((Button) view.findViewById(IdRes.yz_dialog_negativeButton)).setText(negativeText);
				if(negativeListener != null)
					view.findViewById(IdRes.yz_dialog_negativeButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
            }else view.findViewById(IdRes.yz_dialog_negativeButton).setVisibility(View.GONE);
            // set the third dialog button tag and dialog click listener
			if(neutralText != null){
				view.findViewById(IdRes.yz_dialog_neutralButton).setTag(neutralText);
				if(neutralListener != null)
					view.findViewById(IdRes.yz_dialog_neutralButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
            }else view.findViewById(IdRes.yz_dialog_neutralButton).setVisibility(View.GONE);
			
			if(message != null){
				((TextView) view.findViewById(IdRes.yz_dialog_message)).setText(message);
			}else if (contentView != null) {
	            // if no message set
	            // add the contentView to the dialog body
				((LinearLayout) view.findViewById(IdRes.yz_dialog_content)).removeAllViews();
				((LinearLayout) view.findViewById(IdRes.yz_dialog_content)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        }
            dialog.setContentView(view);
            return dialog;
        }

    }
}
