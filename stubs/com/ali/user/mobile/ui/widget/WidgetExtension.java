// Stand-in for the login SDK's widget extension point: the fragments an app supplies to replace
// the SDK's own Taobao and Alipay login fragments.
package com.ali.user.mobile.ui.widget;

public class WidgetExtension {
    /** The extension in force; set by AliUserLogin.setLoginAppreanceExtions. */
    public static WidgetExtension widgetExtension;

    private Class<?> fullyCustomizeLoginFragment;
    private Class<?> fullyCustomizeAlipayFragment;

    public Class<?> getFullyCustomizeLoginFragment() {
        return fullyCustomizeLoginFragment;
    }

    public void setFullyCustomizeLoginFragment(Class<?> fragmentClass) {
        this.fullyCustomizeLoginFragment = fragmentClass;
    }

    public Class<?> getFullyCustomizeAlipayFragment() {
        return fullyCustomizeAlipayFragment;
    }
}
