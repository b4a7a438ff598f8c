package com.telratix.lib.widget.core.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A dialog built by its Builder: a spinning progress indicator.
 */
public class MaterialDialog extends Dialog {

	protected MaterialDialog(Builder builder) {
		super(builder.context);
		LinearLayout content = new LinearLayout(builder.context);
		content.setGravity(Gravity.CENTER);
		int padding = (int) (24 * builder.context.getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding, padding, padding);
		if (builder.progress) {
			ProgressBar bar = new ProgressBar(builder.context);
			bar.setIndeterminate(builder.indeterminate);
			bar.setMax(builder.max);
			content.addView(bar);
		}
		setContentView(content);
	}

	public static class Builder {
		protected final Context context;
		protected boolean progress;
		protected boolean indeterminate;
		protected int max;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder progress(boolean indeterminate, int max) {
			this.progress = true;
			this.indeterminate = indeterminate;
			this.max = max;
			return this;
		}

		public MaterialDialog build() {
			return new MaterialDialog(this);
		}
	}
}
