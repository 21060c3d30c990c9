// Stand-in for the login SDK's SMS check result: the web page the register goes on in.
package com.ali.user.mobile.rpc.register.model;

public class RegisterReturnValue {
    public String url;
}
