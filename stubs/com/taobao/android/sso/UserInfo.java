// Stand-in for the single-sign-on SDK's account record shared between apps.
package com.taobao.android.sso;

public class UserInfo {
    public String mNick;
    public String mPhotoUrl;
    /** The app the account is signed in with. */
    public String mShareApp;
}
