/*
 * Keeps one process-wide visual style, starting at 16, and pushes a new style to every
 * AULineGroupItemInterface view in an Activity's window. setVisualStyle walks the decor view tree
 * depth first, then records the style; a style equal to the stored one skips both.
 */
package com.ali.user.mobile.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ali.user.mobile.ui.widget.AULineGroupItemInterface;

public class WidgetVisualStyleSetting {
    
    private static int visualStyle = 16;

    public static int getVisualStyle() {
        return visualStyle;
    }
    
    public static void setVisualStyle(Activity activity, int style) {
        if (activity == null) {
            return;
        }
        
        // The stored value is shared by all Activities, so a second Activity is not walked when
        // asked for the style already applied to the first.
        if (WidgetVisualStyleSetting.visualStyle == style) {
            return;
        }
        
        Window window = activity.getWindow();
        View rootView = window.getDecorView().getRootView();
        
        if (rootView == null) {
            return;
        }
        
        if (rootView instanceof ViewGroup) {
            setViewGroupVisualStyle((ViewGroup) rootView, style);
        }
        
        WidgetVisualStyleSetting.visualStyle = style;
    }
    
    private static void setViewGroupVisualStyle(ViewGroup viewGroup, int style) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View subView = viewGroup.getChildAt(i);
            
            if (subView instanceof AULineGroupItemInterface) {
                ((AULineGroupItemInterface) subView).setVisualStyle(style);
            }
            
            if (subView instanceof ViewGroup) {
                setViewGroupVisualStyle((ViewGroup) subView, style);
            }
        }
    }

}
