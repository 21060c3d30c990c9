// Stand-in for the IM SDK's conversation: its latest message text.
package com.alibaba.mobileim.conversation;

public interface YWConversation {
    String getLatestContent();
}
