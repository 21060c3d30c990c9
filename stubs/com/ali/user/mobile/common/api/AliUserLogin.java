// Stand-in for the login SDK's public settings entry: holds the login screen's appearance.
package com.ali.user.mobile.common.api;

import com.ali.user.mobile.ui.widget.WidgetExtension;

public class AliUserLogin {
    public static LoginApprearanceExtensions mAppreanceExtentions;

    public static void setLoginAppreanceExtions(LoginApprearanceExtensions extensions) {
        mAppreanceExtentions = extensions;
        WidgetExtension.widgetExtension = extensions;
    }
}
