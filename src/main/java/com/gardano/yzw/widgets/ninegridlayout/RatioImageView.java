/*
 * ImageView that can derive its height from its measured width by a fixed ratio and darkens its
 * drawable while it is being pressed. The ratio comes from styleable index 0 only in the
 * two-argument constructor, or from setRatio.
 */
package com.gardano.yzw.widgets.ninegridlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.gardano.app.Styleable;

public class RatioImageView extends ImageView {
	/**
	 * Width divided by height; 0 leaves the height spec unchanged.
	 */
	private float ratio = 0f;

	public RatioImageView(Context context) {
		super(context);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.Attrs.RatioImageView);
		ratio = a.getFloat(0, 0f);
		a.recycle();
	}

	public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int newHeightSpec = heightMeasureSpec;
        if (ratio != 0) {
			// Height is forced to width / ratio, so a width of 600 and a ratio of 1.5 measure to
			// exactly 400.
			newHeightSpec = MeasureSpec.makeMeasureSpec((int) (measuredWidth / ratio), MeasureSpec.EXACTLY);
        }
		super.onMeasure(widthMeasureSpec, newHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Drawable drawable = getDrawable();
				if (drawable != null) {
					// mutate() keeps the gray multiply filter from tinting other views that share
					// the same drawable state.
					drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				drawable = getDrawable();
				if (drawable != null) {
					drawable.mutate().clearColorFilter();
				}
				break;
		}
		// Delegates after tinting so normal click handling still runs.
		return super.onTouchEvent(event);
	}
}
