/*
 * Builds a plain Android dialog from settings that a Builder gathers. The Builder's setters only
 * store values, and build() passes the Builder to the constructor. The constructor stacks a title,
 * a text, a custom view, a progress spinner and a button row in a vertical LinearLayout, in that
 * order, and leaves out each part whose setting is unset. Each button's listener runs its
 * callback, if there is one, with this dialog and its DialogAction, then dismisses the dialog.
 */
package com.telratix.lib.widget.core.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog built by its Builder: a title, a text or a custom view, a spinning progress indicator
 * and up to two buttons. A button press calls its callback and closes the dialog.
 */
public class MaterialDialog extends Dialog {

	/** Called when a button of the dialog is pressed. */
	public interface SingleButtonCallback {
		/**
		 * which tells the two buttons apart, so one callback can serve both; the dialog is still
		 * showing while it runs.
		 */
		void onClick(MaterialDialog dialog, DialogAction which);
	}

	/**
	 * Kept only so getCustomView can return the caller's view after the dialog is built.
	 */
	private final View customView;

	protected MaterialDialog(final Builder builder) {
		super(builder.context);
		// Must come before setContentView, as Android requires for window features; it drops the
		// platform title bar, since the title here is an ordinary TextView in the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = builder.context;
		int padding = dip(context, 24);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// 24dp on three sides and 12dp at the bottom, where the button row sits.
		content.setPadding(padding, padding, padding, padding / 2);

		if (builder.title != null) {
			TextView titleView = text(context, builder.title, 20);
			titleView.setPadding(0, 0, 0, padding / 2);
			content.addView(titleView);
		}
		if (builder.content != null) {
			content.addView(text(context, builder.content, 16));
		}
		customView = builder.customView;
		if (customView != null) {
			// A view kept by the caller and shown again leaves the dialog it was in before.
			if (customView.getParent() != null) {
				((ViewGroup) customView.getParent()).removeView(customView);
			}
			// Wraps the custom view so that it scrolls when it is taller than the space it gets.
			if (builder.wrapInScroll) {
				ScrollView scroll = new ScrollView(context);
				scroll.addView(customView);
				content.addView(scroll);
			} else {
				content.addView(customView);
			}
		}
		if (builder.progress) {
			// Centers every child of the content, not only the spinner, so the title and text are
			// centered as well.
			content.setGravity(Gravity.CENTER);
			ProgressBar bar = new ProgressBar(context);
			bar.setIndeterminate(builder.indeterminate);
			// max matters only for a determinate bar; an indeterminate one spins regardless of it.
			bar.setMax(builder.max);
			content.addView(bar);
		}
		// The row is added only when at least one button has text. The negative button is added
		// first, so with right gravity the positive one ends up rightmost.
		if (builder.positiveText != null || builder.negativeText != null) {
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.RIGHT);
			if (builder.negativeText != null) {
				buttons.addView(button(context, builder.negativeText, DialogAction.NEGATIVE, builder.onNegative));
			}
			if (builder.positiveText != null) {
				buttons.addView(button(context, builder.positiveText, DialogAction.POSITIVE, builder.onPositive));
			}
			content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(content);
	}

	/** The view given to Builder.customView, or null. */
	public View getCustomView() {
		return customView;
	}

	private static int dip(Context context, int value) {
		// Converts dp to pixels, rounded to the nearest: 24dp at density 1.33 gives 31.92 + 0.5 =
		// 32.42, cut to 32.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static TextView text(Context context, CharSequence text, int sizeSp) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.BLACK);
		// Size is in scaled pixels, so it follows the user's font-size setting.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		return view;
	}

	private Button button(Context context, CharSequence text, final DialogAction action,
						  final SingleButtonCallback callback) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A button with no callback still closes the dialog.
				if (callback != null) {
					callback.onClick(MaterialDialog.this, action);
				}
				// Runs after the callback, so every press closes the dialog, whatever the callback
				// does.
				dismiss();
			}
		});
		return button;
	}

	/**
	 * Collects the settings. Nothing is built until build() or show(), and each call makes a new
	 * dialog from the same stored values.
	 */
	public static class Builder {
		protected final Context context;
		protected CharSequence title;
		protected CharSequence content;
		protected CharSequence positiveText;
		protected CharSequence negativeText;
		protected SingleButtonCallback onPositive;
		protected SingleButtonCallback onNegative;
		protected View customView;
		protected boolean wrapInScroll;
		protected boolean progress;
		protected boolean indeterminate;
		protected int max;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The only title setter takes a string resource; its text is read from the context at
		 * once.
		 */
		public Builder title(int titleRes) {
			this.title = context.getText(titleRes);
			return this;
		}

		public Builder content(int contentRes) {
			return content(context.getText(contentRes));
		}

		public Builder content(CharSequence content) {
			this.content = content;
			return this;
		}

		public Builder positiveText(int textRes) {
			return positiveText(context.getText(textRes));
		}

		public Builder positiveText(CharSequence text) {
			this.positiveText = text;
			return this;
		}

		public Builder negativeText(int textRes) {
			return negativeText(context.getText(textRes));
		}

		public Builder negativeText(CharSequence text) {
			this.negativeText = text;
			return this;
		}

		public Builder onPositive(SingleButtonCallback callback) {
			this.onPositive = callback;
			return this;
		}

		public Builder onNegative(SingleButtonCallback callback) {
			this.onNegative = callback;
			return this;
		}

		/** Shows view in the dialog, inside a ScrollView when wrapInScrollView. */
		public Builder customView(View view, boolean wrapInScrollView) {
			this.customView = view;
			this.wrapInScroll = wrapInScrollView;
			return this;
		}

		public Builder customView(int layoutRes, boolean wrapInScrollView) {
			// Inflated with no parent, so the layout's root layout parameters are dropped and the
			// view gets LinearLayout defaults when it is added.
			return customView(LayoutInflater.from(context).inflate(layoutRes, null), wrapInScrollView);
		}

		/**
		 * Turns the spinner on; both values reach the ProgressBar in the constructor.
		 */
		public Builder progress(boolean indeterminate, int max) {
			this.progress = true;
			this.indeterminate = indeterminate;
			this.max = max;
			return this;
		}

		public MaterialDialog build() {
			return new MaterialDialog(this);
		}

		public MaterialDialog show() {
			// build() followed by Dialog.show(); the dialog is returned so the caller can dismiss
			// it later.
			MaterialDialog dialog = build();
			dialog.show();
			return dialog;
		}
	}
}
