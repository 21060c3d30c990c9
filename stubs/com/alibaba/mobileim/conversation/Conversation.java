// Stand-in for the IM SDK's conversation as the IM screens see it: its type, body, unread count
// and message loader.
package com.alibaba.mobileim.conversation;

public interface Conversation extends YWConversation {
    String getConversationId();

    YWConversationType getConversationType();

    /** A {@link P2PConversation} or a {@link TribeConversationInfo}, after the type. */
    Object getConversationBody();

    int getUnreadCount();

    MessageLoader getMessageLoader();
}
