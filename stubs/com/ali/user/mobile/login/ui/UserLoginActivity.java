// Stand-in for the login SDK's login screen: it puts the login fragment in R.id.loginContainer
// (the app's own fragment when the appearance extensions name one), with the screen's extras as
// its arguments, and reports leaving it with the back key as a cancelled login.
package com.ali.user.mobile.login.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.ali.user.mobile.login.ui.helper.FragmentHelper;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.WidgetExtension;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;

public class UserLoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_fragment);
        if (savedInstanceState == null) {
            if (WidgetExtension.widgetExtension != null
                    && WidgetExtension.widgetExtension.getFullyCustomizeLoginFragment() != null) {
                FragmentHelper.switchTaobaoCustomFragment(getSupportFragmentManager());
            } else {
                FragmentHelper.switchTaobaoFragment(getSupportFragmentManager());
            }
        }
    }

    /** The login fragment reads what the screen is opened with (e.g. key_loginParam) as its arguments. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment.getArguments() == null) {
            fragment.setArguments(getIntent().getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        LoginBroadcastHelper.sendLoginBroadcast(this, LoginAction.NOTIFY_LOGIN_CANCEL);
        super.onBackPressed();
    }
}
