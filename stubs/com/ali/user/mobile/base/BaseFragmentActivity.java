// Stand-in for the login SDK's base host screen (a support FragmentActivity) with a progress
// dialog. isLoginObserver marks a screen of the login flow.
package com.ali.user.mobile.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
    /** Set by a screen of the login flow before onCreate. */
    protected boolean isLoginObserver;

    protected ProgressDialog mProgressDialog;

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
