// Stand-in for the login SDK's interface of list-row widgets that take a visual style.
package com.ali.user.mobile.ui.widget;

public interface AULineGroupItemInterface {

    void setVisualStyle(int style);
}
