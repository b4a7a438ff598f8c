/*
 * Draws its items from a private LinearLayout that this view measures, lays out and draws itself:
 * rebuildItems keeps views for the positions around currentItem, and onDraw shifts the layout so
 * currentItem lands between the two lines. Touches go to WheelScroller, which calls back into
 * scrollingListener; doScroll moves scrollingOffset and steps currentItem a whole row at a time,
 * and onJustify and onScrollEnd bring the offset back to zero. Adapter changes arrive through
 * dataObserver and rebuild or rebind the views.
 */
package com.telratix.lib.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel that the user turns up and down to pick one of its adapter's items. The picked item
 * sits in the middle row between two lines; a turn comes to rest on the nearest item. A cyclic
 * wheel goes round from the last item to the first.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    private WheelAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int itemHeight = 0;
    private boolean isCyclic = false;
    private String label;

    private WheelScroller scroller;
    /**
     * True between onScrollStart and onScrollEnd.
     */
    private boolean isScrollingPerformed;
    // How far the items are drawn below their resting place; kept under one item's height.
    private int scrollingOffset;

    // The item views, drawn by this view; firstItem is the position of its first child.
    private LinearLayout itemsLayout;
    private int firstItem;
    private WheelRecycler recycle = new WheelRecycler(this);

    private List<OnWheelChangedListener> scrollingListeners = new LinkedList<OnWheelChangedListener>();

    private Paint linePaint;
    private Paint labelPaint;

    /**
     * onChanged keeps the cached views and only rebinds them; onInvalidated drops cached views and
     * the cached row height as well.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // scrollingListener is a field initializer, and those run before any constructor body, so
        // it is already set when init runs.
        scroller = new WheelScroller(context, scrollingListener);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#FF7F00"));
        linePaint.setStrokeWidth(density);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    private WheelScroller.ScrollListener scrollingListener = new WheelScroller.ScrollListener() {
        @Override
        public void onScrollStart() {
            isScrollingPerformed = true;
            for (OnWheelChangedListener listener : scrollingListeners) {
                listener.onScrollingStarted(WheelView.this);
            }
        }

        @Override
        public void onScroll(int delta) {
            doScroll(delta);
        }

        @Override
        public void onScrollEnd() {
            // Only a scroll that reported a start reports a finish, so listeners get the two in
            // pairs.
            if (isScrollingPerformed) {
                isScrollingPerformed = false;
                for (OnWheelChangedListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
            // Whatever offset is left is dropped, so the wheel rests with currentItem exactly in
            // the middle row.
            scrollingOffset = 0;
            invalidate();
        }

        @Override
        public void onJustify() {
            // Brings the nearest item to the middle row. A scroll of ty moves the items by -ty.
            int height = getItemHeight();
            int target = 0;
            // With 80 px rows and scrollingOffset 50, target is 80 and ty is -30, so the items
            // move 30 px further down and doScroll steps to the item above; with offset 30, ty is
            // 30 and the items slide back up. At the first item of a wheel that does not go round,
            // target stays 0 and it springs back.
            if (scrollingOffset > height / 2 && (isCyclic || currentItem > 0)) {
                target = height;
            } else if (scrollingOffset < -height / 2 && (isCyclic || currentItem < getItemsCount() - 1)) {
                target = -height;
            }
            int ty = scrollingOffset - target;
            if (ty != 0) {
                scroller.startScroll(ty, 0);
            }
        }
    };

    public void addScrollingListener(OnWheelChangedListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelChangedListener listener) {
        scrollingListeners.remove(listener);
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
            // A shorter adapter (a month with fewer days) keeps the wheel on its last item.
            int count = viewAdapter.getItemsCount();
            // With currentItem 30, switching to an adapter of 28 items moves the wheel to 27. An
            // empty adapter leaves currentItem as it was.
            if (count > 0 && currentItem >= count) {
                currentItem = count - 1;
            }
        }
        // Clears cached views and the row height, so the new adapter's views are built and
        // measured afresh.
        invalidateWheel(true);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (isCyclic) {
            // With 12 items, -1 becomes 11 and 25 becomes 1.
            while (index < 0) {
                index += count;
            }
            index %= count;
        } else {
            // Clamped to the ends instead: with 12 items, -1 gives 0 and 25 gives 11.
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index != currentItem) {
            currentItem = index;
            scrollingOffset = 0;
            invalidate();
        }
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        // Rebinds views because the rows beyond either end switch between blank items and
        // wrapped-around ones.
        invalidateWheel(false);
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /** A word drawn beside the middle row, such as "年". */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    private void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            recycle.clearCache();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            scrollingOffset = 0;
            itemHeight = 0;
        } else if (itemsLayout != null) {
            // Puts every item view back into the cache; they are bound again when drawn.
            recycle.recycleItems(itemsLayout, firstItem, new ItemChecker(0, 0));
        }
        requestLayout();
        invalidate();
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        // The first child's measured height is taken as every row's height and cached.
        if (itemsLayout != null && itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
            return itemHeight;
        }
        // Not cached, so a measured item can replace it later; at density 2.0 this is 80 px.
        return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /** The positions to build views for: the visible rows and one more above and below. */
    private ItemChecker getItemsRange() {
        // With 5 visible rows half is 3, giving 7 positions from currentItem - 3 to currentItem +
        // 3.
        int half = visibleItems / 2 + 1;
        return new ItemChecker(currentItem - half, 2 * half + 1);
    }

    private void rebuildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
            itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ItemChecker range = getItemsRange();
        if (itemsLayout.getChildCount() > 0) {
            firstItem = recycle.recycleItems(itemsLayout, firstItem, range);
        }
        // An empty layout, at first use or after invalidateWheel(true), is filled with the whole
        // range in order.
        if (itemsLayout.getChildCount() == 0) {
            firstItem = range.getFirst();
            for (int i = range.getFirst(); i <= range.getLast(); i++) {
                addViewItem(i, false);
            }
            return;
        }
        // Otherwise the gaps are filled: views for positions above the kept ones are inserted at
        // the top, moving firstItem up with each, then views are appended below up to
        // range.getLast().
        for (int i = firstItem - 1; i >= range.getFirst(); i--) {
            if (!addViewItem(i, true)) {
                break;
            }
            firstItem = i;
        }
        for (int i = firstItem + itemsLayout.getChildCount(); i <= range.getLast(); i++) {
            if (!addViewItem(i, false)) {
                break;
            }
        }
    }

    private boolean addViewItem(int index, boolean first) {
        View view = getItemView(index);
        if (view == null) {
            return false;
        }
        if (first) {
            itemsLayout.addView(view, 0);
        } else {
            itemsLayout.addView(view);
        }
        return true;
    }

    private View getItemView(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        // On a wheel that does not go round, positions past either end get blank views, which let
        // the first and last items reach the middle row.
        if (!isCyclic && (index < 0 || index >= count)) {
            return viewAdapter.getEmptyItemView(recycle.getEmptyItem(), itemsLayout);
        }
        // On a cyclic wheel positions wrap: with 12 items, -2 becomes 10 and 13 becomes 1.
        while (index < 0) {
            index += count;
        }
        index %= count;
        return viewAdapter.getItemView(index, recycle.getCachedItem(), itemsLayout);
    }

    private void layoutItems(int width) {
        // With no parent to do it, the layout is measured and laid out here before it can draw:
        // the given width exactly, the height as tall as its items.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        if (getItemsCount() > 0) {
            // Items are built and measured before the height below, so getItemHeight can read a
            // real row height.
            rebuildItems();
            // Without an exact width the wheel is as wide as its widest item plus padding, capped
            // by an AT_MOST limit.
            if (widthMode != MeasureSpec.EXACTLY) {
                itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(width, widthSize);
                }
            }
            layoutItems(width);
        }
        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            // Five rows of 80 px with 10 px padding top and bottom give 420 px.
            height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getItemHeight();
        // Top of the middle row: in a 400 px view with 80 px rows, 160.
        int centerTop = (getHeight() - height) / 2;
        if (getItemsCount() > 0) {
            rebuildItems();
            layoutItems(getWidth());
            canvas.save();
            // Puts currentItem's view at centerTop: with currentItem 10 and firstItem 7 that view
            // sits 240 px down the layout, so the shift is 160 - 240 = -80, plus scrollingOffset.
            canvas.translate(0, centerTop - (currentItem - firstItem) * height + scrollingOffset);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
        if (label != null) {
            Paint.FontMetrics metrics = labelPaint.getFontMetrics();
            float x = getWidth() - getPaddingRight() - labelPaint.measureText(label) - 8 * getResources().getDisplayMetrics().density;
            // ascent is negative, so this baseline centres the text's height within the middle
            // row.
            float y = centerTop + (height - metrics.ascent - metrics.descent) / 2;
            canvas.drawText(label, x, y, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // A disabled or empty wheel still consumes the touch but does not scroll.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Keeps a scrolling parent from taking over the gesture once the finger moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.onTouchEvent(event);
    }

    /** Moves the items by delta pixels, stepping currentItem each time they pass a whole row. */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int height = getItemHeight();
        // Whole rows passed; integer division truncates toward zero, so the sign of the offset
        // gives the direction.
        int count = scrollingOffset / height;
        // Items moving down bring earlier positions to the middle: with 80 px rows, currentItem 5
        // and an offset of 170, count is 2, currentItem becomes 3 and 10 px remain; an offset of
        // -170 gives item 7 and -10 px.
        int pos = currentItem - count;
        int itemCount = getItemsCount();
        if (isCyclic && itemCount > 0) {
            while (pos < 0) {
                pos += itemCount;
            }
            pos %= itemCount;
        } else if (pos < 0) {
            // Past the start only currentItem rows can be used: from item 1 with 250 px, count
            // becomes 1, the wheel stops at 0 and 170 px of offset remain.
            count = currentItem;
            pos = 0;
        } else if (pos >= itemCount) {
            count = currentItem - itemCount + 1;
            pos = itemCount - 1;
        }
        currentItem = pos;
        scrollingOffset -= count * height;
        // Past either end of a wheel that does not go round, the items follow by half a wheel at
        // most.
        int limit = getHeight() / 2;
        if (scrollingOffset > limit) {
            scrollingOffset = limit;
            scroller.stopScroll();
        } else if (scrollingOffset < -limit) {
            scrollingOffset = -limit;
            scroller.stopScroll();
        }
        invalidate();
    }
}
