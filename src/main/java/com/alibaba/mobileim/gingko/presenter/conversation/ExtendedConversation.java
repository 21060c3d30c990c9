/*
 * Marker subtype of Conversation that declares no methods of its own.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

public interface ExtendedConversation extends Conversation {

}
