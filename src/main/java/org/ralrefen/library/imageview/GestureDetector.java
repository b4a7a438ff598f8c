/*
 * Contract for a detector that is fed MotionEvents, reports whether it is scaling, and takes an
 * OnGestureListener.
 */
package org.ralrefen.library.imageview;

import android.view.MotionEvent;

public interface GestureDetector {
	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract boolean isScaling();

	public abstract void setOnGestureListener(
			final OnGestureListener onGestureListener);
	
}
