// Stand-in for the IM SDK's message type (passed to push listeners).
package com.alibaba.mobileim.conversation;

public interface YWMessage {
}
