// Stand-in for the login SDK's broadcast actions. Each login broadcast's action is the name of one
// of these constants, so receivers turn it back into a constant with valueOf.
package com.taobao.login4android.broadcast;

public enum LoginAction {
    NOTIFY_LOGIN_SUCCESS,
    NOTIFY_LOGINBYKEY_SUCCESS,
    NOTIFY_LOGIN_FAILED,
    NOTIFY_LOGIN_CANCEL,
    NOTIFY_LOGOUT
}
