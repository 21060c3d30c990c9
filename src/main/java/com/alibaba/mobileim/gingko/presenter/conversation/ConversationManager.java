/*
 * Declares the public conversation-management contract. It covers adding, finding, updating and
 * removing conversations, reading the list, one conversation by target, and the total unread
 * count. Conversation, push and manager listeners are registered in add/remove pairs. Loading and
 * refreshing work over a number of recent days and report through a DataCallback.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.ConversationManagerListener;
import com.alibaba.mobileim.PushListener;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.conversation.ConversationListener;

import java.util.List;

public interface ConversationManager {
	void addConversation(com.alibaba.mobileim.conversation.Conversation conversation);
	com.alibaba.mobileim.conversation.Conversation findConversation(String conversationId, int tag);
	void updateConversation(com.alibaba.mobileim.conversation.Conversation conversation,boolean clearUnread,final DataCallback callback);
	void removeConversation(com.alibaba.mobileim.conversation.Conversation conversation);
	List<com.alibaba.mobileim.conversation.Conversation> getConversationList();
	com.alibaba.mobileim.conversation.Conversation getConversation(String target);
	void addConversationListener(ConversationListener listener);
	void removeConversationListener(ConversationListener listener);
	void addPushListener(PushListener listener);
	void removePushListener(PushListener listener);
	void loadConversations(int lastNumberOfDays,DataCallback callback);
	void refreshConversations(int freshLastNumberOfDays,
			boolean loadConversationAtEnd, boolean needclear,DataCallback callback);
	void addListener(ConversationManagerListener listener);
	void removeListener(ConversationManagerListener listener);
	int getUnreadCount();
}
