// Stand-in for the login SDK's style of the title bar back button.
package com.ali.user.mobile.common.api;

public class BackButtonStyle {
    /** Drawable resource id. */
    public int background;
    public int textColor;
    /** In sp. */
    public float textSize;
    /** In dp. */
    public int paddingLeft;
    /** In dp. */
    public int layoutHeight;
}
