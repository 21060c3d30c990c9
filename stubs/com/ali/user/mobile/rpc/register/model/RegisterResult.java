// Stand-in for the login SDK's register result: the page that activates the new account, if any.
package com.ali.user.mobile.rpc.register.model;

public class RegisterResult {
    public String activeUrl;
}
