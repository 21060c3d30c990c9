// Stand-in for the login SDK's appearance settings of the login screen: which entries it shows
// (register, help, find password, back button), its title and styles, and the app's own login
// fragment (inherited from WidgetExtension) and account fragment.
package com.ali.user.mobile.common.api;

import com.ali.user.mobile.ui.widget.WidgetExtension;

public class LoginApprearanceExtensions extends WidgetExtension {
    private boolean needRegister = true;
    private boolean needHelp = true;
    private boolean needFindPwd = true;
    private boolean needLoginBackButton = true;
    private String loginPageTitle;
    private TextStyle titleStyle;
    private BackButtonStyle backButtonStyle;
    private TitleBarStyle titleBarStyle;
    private ButtonStyle buttonStyle;
    private Class<?> fullyCustomizeAccountFragment;

    public boolean needRegister() {
        return needRegister;
    }

    public void setNeedRegister(boolean needRegister) {
        this.needRegister = needRegister;
    }

    public boolean needHelp() {
        return needHelp;
    }

    public void setNeedHelp(boolean needHelp) {
        this.needHelp = needHelp;
    }

    public boolean needFindPwd() {
        return needFindPwd;
    }

    public void setNeedFindPwd(boolean needFindPwd) {
        this.needFindPwd = needFindPwd;
    }

    public boolean needLoginBackButton() {
        return needLoginBackButton;
    }

    public String getLoginPageTitle() {
        return loginPageTitle;
    }

    public void setLoginPageTitle(String loginPageTitle) {
        this.loginPageTitle = loginPageTitle;
    }

    public TextStyle getTitleStyle() {
        return titleStyle;
    }

    public BackButtonStyle getBackButtonStyle() {
        return backButtonStyle;
    }

    public TitleBarStyle getTitleBarStyle() {
        return titleBarStyle;
    }

    public ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    /** The app's own fragment for UserAccountActivity, in place of the SDK's AccountFragment. */
    public Class<?> getFullyCustomizeAccountFragment() {
        return fullyCustomizeAccountFragment;
    }
}
