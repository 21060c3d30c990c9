// Stand-in for the IM SDK's stored message: a plain bean of the fields the IM screens read.
package com.alibaba.mobileim.gingko.model.message;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;

import java.io.Serializable;

public class Message implements YWMessage, YWMessageBody, Serializable {
    private long msgId;
    private int subType;
    private long time;
    private String conversationId;
    private String authorId;
    private String authorName;
    private String content;
    private String imagePreUrl;

    public Message() {
    }

    @Override
    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public String getAuthorUserId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    @Override
    public String getAuthorUserName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /** Text of a text message, or the full-size image URL of an image message. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImagePreUrl() {
        return imagePreUrl;
    }

    public void setPreviewUrl(String imagePreUrl) {
        this.imagePreUrl = imagePreUrl;
    }

    @Override
    public YWMessageBody getMessageBody() {
        return this;
    }

    /** The text itself. */
    @Override
    public String getSummary() {
        return content;
    }
}
