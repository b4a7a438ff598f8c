package com.telratix.lib.wheelview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller class handles scrolling events and notifies its listener
 * 
 */
public class WheelScroller {
    private Context context;

    /**
     * Scrolling listener interface
     */
    public interface ScrollListener {
        /**
         * Scroll
         * 
         * @param delta
         *            Scrolling delta
         */
        void onScroll(int delta);

        /**
         * Starts scrolling
         */
        void onScrollStart();

        /**
         * Finishes scrolling
         */
        void onScrollEnd();

        void onJustify();
    }

    // Listener
    private ScrollListener listener;

    // Touch gesture detector
    private GestureDetector gestureDetector;

    // Scrolling flag
    private boolean isScrolling;

    // Scrolling last y or x
    private int lastScrollY;

    // Touching y or x
    private float lastTouchY;

    private Scroller scroller;

    /**
     * The message type marks the phase. When a SCROLL run ends, onScrollFinished is called. When a
     * FINISH run ends, scroll end is reported.
     */
    private final int MSG_SCROLL = 0;
    private final int MSG_FINISH = 1;

    /**
     * Constructor
     * 
     * @param context
     *            the current context
     * @param listener
     *            Scrolling listener
     */
    public WheelScroller(Context context, ScrollListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        // A Scroller's interpolator is fixed when it is built, so any running scroll is stopped
        // and a new Scroller replaces the old one.
        scroller = new Scroller(context, interpolator);
    }

    public void startScroll(int ty, int duration) {
        scroller.forceFinished(true);
        // Deltas are measured against 0 because the scroll below always starts at y 0.
        lastScrollY = 0;

        // A duration of 0 falls back to 400 ms.
        scroller.startScroll(0, 0, 0, ty, duration != 0 ? duration : 400);
        scheduleMessage(MSG_SCROLL);
        notifyScrollStarted();
    }

    public void stopScroll() {
        scroller.forceFinished(true);
    }

    /**
     * Gesture listener
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // The velocity is negated so a downward fling drives currY negative. That makes the
            // handler's delta positive, the same sign as a downward drag. X is pinned at 0 and Y
            // is unbounded.
            lastScrollY = 0;
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0,
                    -Integer.MAX_VALUE, Integer.MAX_VALUE);
            scheduleMessage(MSG_SCROLL);
            return true;
        }
    };

    // Messages
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // For example, currY moving from 0 to -30 yields a delta of +30.
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                listener.onScroll(delta);
            }

            // If scrolling is not finished when it comes to final Y
            // so, finish it.
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                currY = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                // The same type is reposted, so the phase keeps stepping every handler turn until
                // the scroller finishes.
                scrollHandler.sendEmptyMessage(msg.what);
            } else if (msg.what == MSG_SCROLL) {
                onScrollFinished();
            } else {
                notifyScrollEnded();
            }
        }
    };

    /**
     * Handles a touch event
     * 
     * @param event
     *            the touch event
     * @return always true
     */
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // A new touch halts any fling or settle and drops queued messages, so no stale
                // finish or end step runs.
                scroller.forceFinished(true);
                cancelMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // onMove
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    notifyScrollStarted();
                    listener.onScroll(delta);
                    lastTouchY = event.getY();
                }
                break;
        }

        // UP ends the drag only if the detector did not consume it. A fling consumes it and lets
        // the SCROLL messages carry on.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            // onUp
            onScrollFinished();
        }

        return true;
    }

    /**
     * Schedules a message
     * 
     * @param msgStyle
     *            the message type
     */
    private void scheduleMessage(int msgStyle) {
        // At most one message is pending at any time.
        cancelMessages();
        scrollHandler.sendEmptyMessage(msgStyle);
    }

    /**
     * Cancels pending messages
     */
    private void cancelMessages() {
        scrollHandler.removeMessages(MSG_SCROLL);
        scrollHandler.removeMessages(MSG_FINISH);
    }

    /**
     * Scrolling is finished. notifyScrollEnded will be called in the message
     * received callback
     */
    private void onScrollFinished() {
        // finish
        listener.onJustify();
        // If onJustify started a scroll, its SCROLL message is cancelled here. The FINISH loop
        // then drives that scroll to the end and reports scroll end afterwards.
        scheduleMessage(MSG_FINISH);
    }

    /**
     * Notifies listener that scrolling is just started
     */
    private void notifyScrollStarted() {
        // isScrolling pairs start with end, so repeated moves report start only once.
        if (!isScrolling) {
            isScrolling = true;
            listener.onScrollStart();
        }
    }

    /**
     * Notifies listener that scrolling is just finished
     */
    void notifyScrollEnded() {
        if (isScrolling) {
            listener.onScrollEnd();
            isScrolling = false;
        }
    }
}
