// Stand-in for the login SDK's return value of the "sign in as the bound account" call: the
// session data as JSON (AliUserResponseData), and the Taobao nick already bound.
package com.ali.user.mobile.rpc.bind;

public class BindASORes {
    public String data;
    public String taobaoNick;
}
