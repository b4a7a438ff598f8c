/*
 * Used by WheelView to decide which item positions need views.
 */
package com.telratix.lib.wheelview;

/**
 * A range of wheel positions: count positions from first on.
 */
public class ItemChecker {
    private int first;
    private int count;

    public ItemChecker(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        // first 3 and count 7 give 9; count 0 gives first - 1, so contains matches no index.
        return first + count - 1;
    }

    public int getCount() {
        return count;
    }

    public boolean contains(int index) {
        return index >= getFirst() && index <= getLast();
    }
}
