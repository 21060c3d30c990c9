/*
 * Minimal in-package conversation contract: id, type, P2P check and settable time, plus an
 * item-change callback.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversationType;

public interface Conversation {
	
	public interface ItemListener {
		void onItemChanged(Conversation item);
	}
	
	boolean isP2P();
    String getConversationId();
	void setTime(long time);
	YWConversationType getType();
	long getTime();
}
