// Stand-in for the login SDK's login-history entry: an account signed in on this device.
package com.ali.user.mobile.rpc;

public class HistoryAccount {
    /** The account name as the user typed it. */
    public String userInputName;
    /** Non-zero for an Alipay account. */
    public long alipayHid;
    /** LoginType.getType() of the account. */
    public String loginType;
    public long userId;
    public String nick;
    /** The key of the device token this account signs in with again. */
    public String tokenKey;
}
