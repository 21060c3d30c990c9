// Stand-in for the IM SDK's message loader of one conversation.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.callback.ResultCallback;

public interface MessageLoader {
    /** Gives onSuccess a List of the conversation's image messages, oldest first. */
    void loadImageMessages(ResultCallback callback);
}
