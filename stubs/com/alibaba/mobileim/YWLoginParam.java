// Stand-in for the IM SDK's sign-in parameters: holds what the caller sets.
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWPwdType;

public class YWLoginParam {
    private final String userId;
    private final String password;
    private int serverType;
    private int envType;
    private YWPwdType pwdType;
    private long timeout;

    private YWLoginParam(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId, password);
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setEnvType(int envType) {
        this.envType = envType;
    }

    public void setPwdType(YWPwdType pwdType) {
        this.pwdType = pwdType;
    }

    /** Milliseconds. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
