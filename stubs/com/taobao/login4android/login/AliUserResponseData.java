// Stand-in for the login SDK's session data bean of a sign-in reply.
package com.taobao.login4android.login;

public class AliUserResponseData {
    public String sid;
    public String havanaSsoToken;
    public String autoLoginToken;
}
