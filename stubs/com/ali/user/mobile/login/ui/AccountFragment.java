// Stand-in for the login SDK's account login fragment that UserAccountActivity hosts: the account
// and password page of the Taobao login fragment, which reads the same arguments (key_loginParam,
// ut_from_register, startTime) and signs in through the sign-in service stand-in.
package com.ali.user.mobile.login.ui;

public class AccountFragment extends TaobaoUserLoginFragment {
}
