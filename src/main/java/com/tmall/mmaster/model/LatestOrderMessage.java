package com.tmall.mmaster.model;

/**
 * An order message pushed to the app (TaobaoIntentService) and kept in MessageStore.
 */
public class LatestOrderMessage {
    /** Row id in the message store. */
    public long id;
    public String title;
    public String content;
    /**
     * MessageStore does not store type, so messages read back from it have 0.
     */
    public int type;
    public String orderId;
    /** The account the order belongs to; MessageStore files the message under it. */
    public String sellerId;
    /** "yyyy-MM-dd HH:mm:ss". */
    public String pubTime;
    /** 0 unread, 1 read. */
    public int readFlag;
}
