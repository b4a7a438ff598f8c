/*
 * Turns multi-finger touch events into step-by-step rotation angles. With exactly two pointers
 * down, it stores the slope of the line through pointers 0 and 1. On each move with more than one
 * pointer, it converts the old and new slopes to degrees with atan and reports the difference,
 * centred on the pointers' midpoint. The new slope then replaces the stored one, so each callback
 * carries only the change since the last event.
 */
package com.gardano.yzw.yzq.bigimage.photoview;

import android.view.MotionEvent;

/**
 * 作用: 多指触摸旋转手势
 */

public class RotationGestureDetector {

    /**
     * 两个触点的坐标
     */
    private float fx, fy, sx, sy;

    /**
     * 监听
     */
    private OnRotateListener listener;

    /**
     * 斜率
     */
    private float lastSlope = 0.0f;
    private float currentSlope = 0.0f;

    public RotationGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    /**
     * 触屏事件处理
     *
     * @param event
     */
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:

                if (event.getPointerCount() == 2) {
                    lastSlope = calculateSlope(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (event.getPointerCount() > 1) {
                    currentSlope = calculateSlope(event);

                    // atan folds every slope into (-90°, 90°), so a finger line passing through
                    // vertical jumps by almost 180°. For example, going from 89° to -89° gives
                    // -178, which the 120° check drops.
                    double lastAngle = Math.atan(lastSlope);
                    double currentAngle = Math.atan(currentSlope);
                    double angle = Math.toDegrees(currentAngle) - Math.toDegrees(lastAngle);

                    // 角度变化过大时不回调
                    if (Math.abs(angle) <= 120 && listener != null) {
                        listener.onRotate((float) angle, ((fx + sx) / 2), ((fy + sy) / 2));
                    }

                    lastSlope = currentSlope;
                }
        }
    }

    /**
     * 计算斜率
     *
     * @param event
     * @return
     */
    private float calculateSlope(MotionEvent event) {
        fx = event.getX(0);
        fy = event.getY(0);

        sx = event.getX(1);
        sy = event.getY(1);

        // When both pointers share an x, the float division gives ±Infinity or NaN instead of
        // throwing. Infinity maps to ±90° in atan.
        return (fy - sy) / (fx - sx);
    }

    /**
     * 监听接口:旋转角度回调
     */
    public interface OnRotateListener {
        /**
         * 角度回调
         *
         * @param angle 角度
         * @param ox    旋转中心x
         * @param oy    旋转中心y
         */
        void onRotate(float angle, float ox, float oy);
    }

}
