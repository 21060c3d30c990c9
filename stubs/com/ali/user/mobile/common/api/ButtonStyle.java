// Stand-in for the login SDK's button style (AUButton).
package com.ali.user.mobile.common.api;

public class ButtonStyle {
    public int textColor;
    /** Drawable resource id. */
    public int background;
}
