/*
 * Wraps ImageView so that a drawable implementing Recycling is told it is displayed when set, and
 * no longer displayed when another drawable replaces it.
 */
package org.ralrefen.library.imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells drawables implementing Recycling when it starts and stops showing them.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Read before super replaces it, since getDrawable afterwards returns the new drawable.
		final Drawable previousDrawable = getDrawable();
		super.setImageDrawable(drawable);
		notifyDrawable(drawable, true);
		notifyDrawable(previousDrawable, false);
	}

	/**
	 * Null and non-Recycling drawables are skipped, because instanceof is false for null.
	 */
	private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
		if (drawable instanceof Recycling) {
			((Recycling) drawable).setIsDisplayed(isDisplayed);
		}
	}
}
