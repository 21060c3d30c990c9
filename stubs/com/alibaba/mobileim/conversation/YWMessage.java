// Stand-in for the IM SDK's message type: the members the app and the IM screens read.
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

public interface YWMessage extends Serializable {
    long getMsgId();

    /** 0 text, 1 image, 2 audio, 4 GIF, ... */
    int getSubType();

    long getTime();

    String getConversationId();

    String getAuthorUserId();

    String getAuthorUserName();

    YWMessageBody getMessageBody();
}
