// Stand-in for the IM SDK's title bar that can warn of a lost network.
package com.alibaba.mobileim.ui.common;

public interface IStateTitleView {
    void showNetWarn();

    void hiderNetWarn();
}
