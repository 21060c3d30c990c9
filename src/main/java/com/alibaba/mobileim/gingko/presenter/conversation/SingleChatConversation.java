/*
 * Marker subtype of Conversation with no methods; P2PConversation implements it.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

public interface SingleChatConversation extends Conversation {

}
