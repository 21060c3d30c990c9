// Stand-in for the login SDK's sign-in request: the account and password the user entered, plus
// what a caller may pass in (a token for signing in without a password, registration flags).
package com.ali.user.mobile.login.param;

import java.io.Serializable;

public class LoginParam implements Serializable {
    private static final long serialVersionUID = 1L;

    public String loginAccount;
    public String loginPassword;
    public String loginType;
    public String token;
    public boolean isFromRegister;
    /** For signing in as the app account bound to a Taobao account (AliUserBind). */
    public String accountId;
    public String deviceTokenKey;
    public long havanaId;
}
