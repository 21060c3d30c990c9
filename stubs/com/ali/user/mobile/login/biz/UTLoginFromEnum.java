// Stand-in for the login SDK's analytics names of where a registered account came from.
package com.ali.user.mobile.login.biz;

public enum UTLoginFromEnum {
    emailReg,
    mobileReg
}
