package com.telratix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture the user moves with one finger and zooms with two. The moves and
 * zooms go into the image matrix, so they show when the scale type is MATRIX.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.set(getImageMatrix());
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = event.getPointerId(0);
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int index = event.findPointerIndex(activePointerId);
				if (index < 0) {
					break;
				}
				float x = event.getX(index);
				float y = event.getY(index);
				if (!scaleDetector.isInProgress()) {
					matrix.set(getImageMatrix());
					matrix.postTranslate(x - lastX, y - lastY);
					setImageMatrix(matrix);
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When the finger that moves the picture lifts, the other one takes over.
				int up = event.getActionIndex();
				if (event.getPointerId(up) == activePointerId) {
					int other = up == 0 ? 1 : 0;
					activePointerId = event.getPointerId(other);
					lastX = event.getX(other);
					lastY = event.getY(other);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
		}
		return true;
	}
}
