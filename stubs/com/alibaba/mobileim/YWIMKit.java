// Stand-in for the IM SDK's kit of one account: its sign-in service and an in-memory conversation
// store (the IM server stand-in). No network.
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.conversation.ConversationService;
import com.alibaba.mobileim.conversation.ConversationStore;
import com.alibaba.mobileim.login.LoginService;
import com.alibaba.mobileim.ui.WxChattingActvity;

public class YWIMKit {
    /** Action of the SDK's conversation-list screen. */
    public static final String ACTION_CONVERSATION_LIST = "com.alibaba.mobileim.action.CONVERSATION_LIST";

    private final LoginService loginService = new LoginService();
    private final ConversationStore conversationStore = new ConversationStore();

    public LoginService getLoginService() {
        return loginService;
    }

    /** The in-memory {@link ConversationStore}; a push or a test fills it with receiveMessage. */
    public ConversationService getConversationService() {
        return conversationStore;
    }

    /** Total unread messages over all conversations. */
    public int getUnreadCount() {
        return conversationStore.getAllUnreadCount();
    }

    /** Opens the IM screen stand-in (the SDK's conversation list is not in the app). */
    public Intent getConversationActivityIntent() {
        return new Intent(ACTION_CONVERSATION_LIST).setClass(ImContext.getContext(), WxChattingActvity.class);
    }
}
