/*
 * Looks up a drawable, a string or a resource id by name.
 */
package com.uc.webview.export.internal.contract;

import android.graphics.drawable.Drawable;

public interface ResourceProvider {
    Drawable getDrawable(String name);
    String getString(String name);
    int getResourceId(String name);
}
