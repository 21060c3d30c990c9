// Stand-in for the IM SDK's listener of the conversation manager (used as a type only).
package com.alibaba.mobileim;

public interface ConversationManagerListener {
}
