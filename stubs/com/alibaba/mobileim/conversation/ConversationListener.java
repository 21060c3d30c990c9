// Stand-in for the IM SDK's listener of conversation list changes (used as a type only).
package com.alibaba.mobileim.conversation;

public interface ConversationListener {
}
