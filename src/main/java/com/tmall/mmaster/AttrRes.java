package com.tmall.mmaster;

/**
 * Styleable attribute sets read by the app's own views, under the names those views use.
 */
public final class AttrRes {

    /**
     * The array is R.styleable's own, so its index order comes from the attrs declaration.
     */
    public static final class Styleable {
        /**
         * Read by TMFlexibleLoadingView by position: 0 bgColor, 1 loadType, 2 autoMode.
         */
        public static final int[] TMFlexibleLoadingView = R.styleable.TMFlexibleLoadingView;
    }
}
