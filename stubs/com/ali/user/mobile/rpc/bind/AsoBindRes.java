// Stand-in for the login SDK's result of AliUserBind, handed to the caller's callback.
package com.ali.user.mobile.rpc.bind;

public class AsoBindRes {
    public boolean success;
    public String msg;
    public int code;
    public String sid;
    public String havanaSsoToken;
    public String autoLoginToken;
}
