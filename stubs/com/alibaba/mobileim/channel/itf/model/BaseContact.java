// Stand-in for the IM SDK's base contact: the long user id (with its site prefix) and the nick.
package com.alibaba.mobileim.channel.itf.model;

public abstract class BaseContact {
    private String longUserId;
    private String nick;

    public String getLongUserId() {
        return longUserId;
    }

    public void setLongUserId(String longUserId) {
        this.longUserId = longUserId;
    }

    public String getNick() {
        return nick;
    }
}
