/*
 * Reuses the login SDK's user login activity unchanged under this package.
 */
package com.tmall.mmaster.activity;

import com.ali.user.mobile.login.ui.UserLoginActivity;

public class TaobaoLoginActivity extends UserLoginActivity {

}
