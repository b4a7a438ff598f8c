/*
 * Arranges children left to right and wraps them onto a new line when the next one would pass the
 * content width, like words in a paragraph. onMeasure walks the children once and sizes the
 * container from the widest line plus the summed line heights. onLayout then regroups the visible
 * children into rows with the same wrapping rule, stores each row's views, height and left offset
 * in three parallel lists, and places the rows top to bottom. Children must carry this class's
 * LayoutParams, because both passes cast to it for margins and gravity.
 */
package com.telratix.lib.widget.autoimagelabel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局
 */
public class FlowLayout extends ViewGroup {

    /**
     * Views of each row, indexed in step with lineHeights and lineOffsets; all three are cleared
     * and rebuilt on every onLayout call.
     */
    private final List<List<View>> rows = new ArrayList<List<View>>();
    /**
     * Height of each row: its tallest child plus that child's top and bottom margins. It is also
     * the step added to the top position after each row.
     */
    private final List<Integer> lineHeights = new ArrayList<Integer>();
    /**
     * Left start of each row, computed as horizontalSpace times the row's unused width plus the
     * left padding; with horizontalSpace at 0 this is just the left padding.
     */
    private final List<Integer> lineOffsets = new ArrayList<Integer>();
    private final float horizontalSpace = 0;
    /**
     * Row being filled in onLayout; once it is added to rows it is replaced by a new list, so
     * stored rows are not changed afterwards.
     */
    private List<View> currentRow = new ArrayList<>();

    /**
     * These factories route the framework's layout-param creation through the create methods, so
     * children get the FlowLayout.LayoutParams that the casts in onMeasure and onLayout need.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return createLayoutParams(lp);
    }



    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Sets a provisional size; setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Content width available to each line, with the horizontal padding removed.
        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Measure
        int lineHeight = 0;
        int xPos = 0;
        // Starts with both vertical paddings, so the final height only needs the line heights
        // added to it.
        int yPos = getPaddingTop() + getPaddingBottom();
        int maxWidth = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            final boolean isLastElement = i == childCount - 1;

            // A GONE last child still closes the current line; otherwise that line's height would
            // be lost, because the normal close-out below is skipped.
            if (child.getVisibility() == View.GONE) {
                if (isLastElement) {
                    maxWidth = Math.max(maxWidth, xPos);
                    yPos += lineHeight;
                }
                continue;
            }

            // The explicit measure further down overwrites this result, and the size used for
            // wrapping comes from that second call.
            measureChildWithMargins(child, widthMeasureSpec, xPos, heightMeasureSpec, yPos);

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int childWMode;
            final int childHMode;
            final int childW;
            final int childH;

            // MATCH_PARENT fills the content width less the margins; WRAP_CONTENT may take up to
            // the full content width.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childW = width - (lp.leftMargin + lp.rightMargin);
                childWMode = MeasureSpec.EXACTLY;
            } else if (lp.width >= 0) {
                childW = lp.width;
                childWMode = MeasureSpec.EXACTLY;
            } else {
                childW = width;
                childWMode = MeasureSpec.AT_MOST;
            }
            // MATCH_PARENT height is negative, so it is measured like WRAP_CONTENT here and
            // stretched to its line height later in onLayout.
            if (lp.height >= 0) {
                childH = lp.height;
                childHMode = MeasureSpec.EXACTLY;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                // Child can be as big as it wants
                childH = 0;
                childHMode = MeasureSpec.UNSPECIFIED;
            } else {
                // Child wants to determine its own height
                childH = height;
                childHMode = MeasureSpec.AT_MOST;
            }

            child.measure(MeasureSpec.makeMeasureSpec(childW, childWMode), MeasureSpec.makeMeasureSpec(childH, childHMode));

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            // Wrap check. With a content width of 100 and children 60 and 50 wide, 60 fits at x 0;
            // then 60 + 50 = 110 > 100, so the second child opens a new line with xPos 50 and
            // maxWidth 60. A child wider than the line also lands here when the first line is
            // still empty, adding a zero line height.
            if (xPos + childWidth > width) {
                // The child does not fit: start a new line
                maxWidth = Math.max(maxWidth, xPos);
                yPos += lineHeight;
                xPos = childWidth ;
                lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                xPos += childWidth ;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            // The last line is never closed by the wrap check, so its width and height are folded
            // in here.
            if (isLastElement) {
                maxWidth = Math.max(maxWidth, xPos);
                yPos += lineHeight;
            }
        }

        int finalWidth = maxWidth;
        int finalHeight = yPos;

        finalWidth += getPaddingLeft() + getPaddingRight();

        // EXACTLY specs keep the parent's size; any other mode uses the computed wrap size
        // including padding.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : finalWidth,
                heightMode == MeasureSpec.EXACTLY ? height : finalHeight);

    }



    /**
     * Regroups visible children into lines against the content width, then places the lines top to bottom
     * starting at the top padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // rows and its parallel lists are rebuilt from scratch on each layout. currentRow is
        // cleared only after rows, so no stale row is altered.
        rows.clear();
        lineHeights.clear();
        lineOffsets.clear();
        int parentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int childLeft = 0;
        int childRight = 0;
        int lineHeight = 0;
        int childBottom = 0;
        int verticalSpace = 0;
        currentRow.clear();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            LayoutParams lp = (LayoutParams) child
                    .getLayoutParams();
            childRight = childLeft + child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;// right edge if the child joins this line
            childBottom = lp.bottomMargin + child.getMeasuredHeight();
            verticalSpace = lp.topMargin + childBottom;
            // Same wrap rule as onMeasure, but here the line height counts each child as topMargin
            // + height + bottomMargin. A child too wide for an empty first line closes an empty
            // row of height 0 ahead of it.
            if (childRight > parentWidth) {// if child can't join in this line
                // save line height to layout children
                lineHeights.add(lineHeight);
                rows.add(currentRow);
                // With horizontalSpace at 0 the product is 0, so every row starts at the left
                // padding.
                lineOffsets.add((int) (horizontalSpace
                        * (parentWidth - childLeft)) + getPaddingLeft());
                // reset layout data for next line
                lineHeight = 0;
                // The wrapped child becomes the first child of the new row, so its right edge
                // restarts from 0.
                childRight = child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
                childLeft = 0;
                currentRow = new ArrayList<>();
            }
            childLeft = childRight;// new left offset for child in this line
            // for parent height
            lineHeight = Math.max(lineHeight, verticalSpace);
            currentRow.add(child);
        }
        // The last row never triggers the wrap branch, so it is stored after the loop; with no
        // visible children this yields one empty row of height 0.
        lineHeights.add(lineHeight);
        rows.add(currentRow);
        lineOffsets.add((int) (horizontalSpace * (parentWidth - childLeft)) + getPaddingLeft());

        // Position elements
        int l1;
        int t1 = getPaddingTop();

        int lineHeightFinal = 0;
        List<View> row1;

        final int rowCount = rows.size();

        for (int i = 0; i < rowCount; i++) {
            lineHeightFinal = lineHeights.get(i);
            row1 = rows.get(i);
            l1 = lineOffsets.get(i);
            final int elementCount = row1.size();

            for (int j = 0; j < elementCount; ++j) {
                final View child = row1.get(j);
                if (child.getVisibility() == GONE)
                    continue;

                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // A child with MATCH_PARENT height is re-measured to exactly its row's height less
                // its vertical margins; for example, a row of 40 with margins 4 and 4 gives 32.
                // Its width follows the same rules as in onMeasure, measured against the content
                // width.
                if (lp.height == LayoutParams.MATCH_PARENT) {

                    final int childW;
                    final int childWMode;
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        childW = parentWidth - lp.leftMargin - lp.rightMargin;
                        childWMode = MeasureSpec.EXACTLY;
                    } else if (lp.width >= 0) {
                        childW = lp.width;
                        childWMode = MeasureSpec.EXACTLY;
                    } else {
                        childW = parentWidth;
                        childWMode = MeasureSpec.AT_MOST;
                    }

                    child.measure(MeasureSpec.makeMeasureSpec(childW, childWMode),
                            MeasureSpec.makeMeasureSpec(lineHeightFinal - lp.topMargin -
                                    lp.bottomMargin, MeasureSpec.EXACTLY));
                }

                // Unless a child get gravity, lay it as if it was TOP/LEFT
                int verticalChildOffset = 0;
                // Only the exact values BOTTOM, CENTER or CENTER_VERTICAL shift the child;
                // combined values such as BOTTOM|LEFT match no case and stay at the top. All
                // LayoutParams constructors here set gravity to -1. With a row of 40, a child of
                // 20 and margins of 4 and 4, BOTTOM gives 40 - 20 - 8 = 12 and CENTER gives 6.
                if (Gravity.isVertical(lp.gravity)) {
                    final int childHeight = child.getMeasuredHeight();

                    switch (lp.gravity) {
                        case Gravity.BOTTOM:
                            verticalChildOffset = lineHeightFinal - childHeight - lp.topMargin -
                                    lp.bottomMargin;
                            break;
                        case Gravity.CENTER:
                        case Gravity.CENTER_VERTICAL:
                            verticalChildOffset =
                                    (lineHeightFinal- childHeight - lp.topMargin -
                                            lp.bottomMargin) / 2;
                            break;
                    }
                }

                // layout the child
                child.layout(l1 + lp.leftMargin, t1 + lp.topMargin + verticalChildOffset + 0,
                        l1 + child.getMeasuredWidth()
                                + lp.leftMargin, t1
                                + child.getMeasuredHeight() + lp.topMargin
                                + verticalChildOffset + 0);
                // Advances by the width plus both margins, so the next child's left margin starts
                // after this child's right margin.
                l1 = l1 + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            }
            // The next row starts directly below the tallest child of this row.
            t1 += lineHeightFinal;
        }
    }

    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    /**
     * Margin layout params plus a per-child gravity that is used only for vertical placement
     * within a line.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * Gravity of a child to handle its placement in its line
         * 适用于子项垂直方向对齐方式
         */
        public final int gravity;

        public LayoutParams(int width, int height) {
            super(width, height);
            gravity = -1;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            gravity = -1;
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
            gravity = -1;
        }
    }
}
