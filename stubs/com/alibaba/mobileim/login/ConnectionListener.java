// Stand-in for the IM SDK's listener of the IM connection's state.
package com.alibaba.mobileim.login;

public interface ConnectionListener {
    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
