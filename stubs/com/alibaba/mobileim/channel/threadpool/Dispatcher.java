// Stand-in for the IM SDK's base type of task dispatchers (no members are called).
package com.alibaba.mobileim.channel.threadpool;

public interface Dispatcher {
}
