package com.tmall.mmaster.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's web view as the web screens (MWebActivity, ExploreFragment, MWebViewFragment) and
 * their layouts name it: a TMWebView (MWebActivity and ExploreFragment give it their own clients).
 */
public class MWebView extends TMWebView {

    /**
     * Used from code; the (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public MWebView(Context context) {
        super(context);
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
