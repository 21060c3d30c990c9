// Stand-in for the login SDK's base host screen (a support FragmentActivity). It shows no progress
// dialog, so there is none to dismiss. isLoginObserver marks a screen of the login flow.
package com.ali.user.mobile.base;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
    /** Set by a screen of the login flow before onCreate. */
    protected boolean isLoginObserver;

    public void dismissProgressDialog() {
    }
}
