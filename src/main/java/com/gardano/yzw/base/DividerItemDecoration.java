/*
 * RecyclerView decoration that reserves dividerHeight pixels after each child and paints a divider
 * into that gap. The divider can come from two sources: the theme's listDivider drawable, read in
 * the first constructor, and a solid-color Paint created only by the four-argument constructor.
 * When both exist, the drawable is drawn first and the rectangle over it. getItemOffsets and both
 * draw methods use the same dividerHeight, so the painted strip fills the reserved gap.
 */
package com.gardano.yzw.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Attribute list for obtainStyledAttributes; index 0 of the returned array is the theme's
     * listDivider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Null when the theme defines no listDivider, and the draw methods then skip it.
     */
    private Drawable divider;
    /**
     * Only set by the four-argument constructor; otherwise null and no rectangle is drawn.
     */
    private Paint paint;

    /**
     * 列表的方向：只能为 1 或 0
     */
    private int orientation;

    /**
     * 分割线高度，默认为2px
     */
    private int dividerHeight = 2;

    public DividerItemDecoration(Context context, int orientation) {
        // Only 0 and 1 are accepted. 1, a vertical list, draws horizontal dividers below each
        // child, and 0, a horizontal list, draws vertical ones to the right of it.
        if (orientation != 1 && orientation != 0) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        final TypedArray array = context.obtainStyledAttributes(ATTRS);
        divider = array.getDrawable(0);
        // recycle is called once the drawable has been read, as TypedArray requires.
        array.recycle();
    }

    /**
     * Runs the orientation check and theme lookup first, then replaces the default height of 2 and
     * adds an anti-aliased fill paint; dividerColor is a packed ARGB color, not a resource id.
     */
    public DividerItemDecoration(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation);
        this.dividerHeight = dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets( outRect,  view,  parent,  state);
        // Reserves dividerHeight below each item for orientation 1, and to the right of it otherwise.
        if (orientation == 1) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw( c,  parent,  state);
        // Orientation 1 uses drawHorizontal. Anything else, which after the constructor check can
        // only be 0, uses drawVertical.
        if (orientation == 1) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * Draws a strip under each child across the list's inner width. Example: width 1080, padding
     * 16 on each side, child bottom 300, bottomMargin 8, height 2 give the rectangle (16, 308,
     * 1064, 310).
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Child bottom plus its bottom margin is where the gap reserved by getItemOffsets
            // begins.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * Mirror of drawHorizontal: a strip right of each child across the inner height. Example:
     * child right 200, rightMargin 4, height 2 give left 204 and right 206.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
