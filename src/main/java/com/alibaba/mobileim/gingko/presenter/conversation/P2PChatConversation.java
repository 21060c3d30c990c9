/*
 * Marker subtype of SingleChatConversation that declares no methods of its own.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

public interface P2PChatConversation extends SingleChatConversation {

}
