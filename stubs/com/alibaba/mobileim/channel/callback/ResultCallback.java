// Stand-in for the IM SDK's result callback of a message load.
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface ResultCallback extends IWxCallback {
}
