// Stand-in for the IM SDK's password types; only the one the app signs in with.
package com.alibaba.mobileim.login;

public enum YWPwdType {
    trust_token
}
