/*
 * Conversation that additionally exposes a timestamp as a long.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

public interface TimedConversation extends Conversation{
	long getTimestamp();
}
