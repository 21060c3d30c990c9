// Stand-in for the login SDK's title bar style.
package com.ali.user.mobile.common.api;

public class TitleBarStyle {
    /** Drawable resource id. */
    public int background;
    /** In pixels. */
    public int height;
}
