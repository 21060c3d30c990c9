// Stand-in for the IM SDK's data callback: the result callback of an asynchronous call.
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface DataCallback extends IWxCallback {
}
