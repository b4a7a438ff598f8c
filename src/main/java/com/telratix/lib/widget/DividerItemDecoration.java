/*
 * Draws the theme's list divider after each visible child of a RecyclerView laid out in a line.
 * The constructor reads android:listDivider from the context's theme and validates the
 * orientation. getItemOffsets reserves the divider's intrinsic size after every item. onDraw then
 * paints the divider into that gap, below the items' own drawing.
 */
package com.telratix.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

/**
 * 描述：实现RecyclerView的装饰类
 * <p>
 * <p>相当于给RecyclerView的item加了一层装饰，和view原本的一些特性（OnClick等）无关<br/>
 * <ol>
 * <li>getItemOffsets，设置某项位置的偏移量，这样能给某一项Item加装饰，如分隔线等</li>
 * <li>绘制分隔线，在drawChildren之前执行，会被item遮盖</li>
 * </ol>
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A one-element attribute array, so index 0 of the TypedArray is listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;


    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read.
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * 列表方向
     *
     * @param orientation 方向为水平或竖直
     */
    public void setOrientation(int orientation) {
        // Any value other than the two LinearLayoutManager constants throws
        // IllegalArgumentException, including when called from the constructor.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL)
            throw new IllegalArgumentException("invalid orientation");
        this.orientation = orientation;
    }

    /**
     * 绘制分隔线
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {

        Log.v("recyclerview - itemdecoration", "onDraw()");

        if (orientation == LinearLayoutManager.VERTICAL)
            drawVertical(c, parent);
        else
            drawHorizontal(c, parent);

    }

    /**
     * 竖直的
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child with bottom 200 and bottom margin 8, using a 2-pixel divider, gets
            // the strip from 208 to 210. The strip spans the parent's width minus its left and
            // right padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 水平的
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case: the strip starts at the child's right edge plus its right
            // margin and runs the divider's intrinsic width, top to bottom inside the parent's
            // padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Every position, the last one included, gets the gap: below the item when vertical, to
        // its right when horizontal, with the other sides zero.
        if (orientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }

}
