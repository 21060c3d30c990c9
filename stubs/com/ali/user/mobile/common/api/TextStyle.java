// Stand-in for the login SDK's text style of the title bar title.
package com.ali.user.mobile.common.api;

public class TextStyle {
    public int textColor;
    /** In pixels. */
    public float textSize;
}
