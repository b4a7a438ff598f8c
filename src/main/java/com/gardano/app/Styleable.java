package com.gardano.app;

/**
 * The attribute arrays of the app's own views (res/values/community.xml), read with
 * obtainStyledAttributes at index 0.
 */
public final class Styleable {

    private Styleable() {
    }

    public static final class Attrs {

        /** ratio (float): width / height of a RatioImageView. */
        public static final int[] RatioImageView = R.styleable.RatioImageView;

        /** spacing (dimension): the gap between the cells of a NineGridLayout. */
        public static final int[] NineGridLayout = R.styleable.NineGridLayout;

        private Attrs() {
        }
    }
}
