// Stand-in for the IM SDK's conversation service (the type the tree's ConversationManagerImpl
// implements); only the members the app calls.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.PushListener;

import java.util.List;

public interface ConversationService {
    /** Latest conversation first. */
    List<YWConversation> getConversations();

    void addPushListener(PushListener listener);

    void removePushListener(PushListener listener);
}
