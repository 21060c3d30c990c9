package com.tmall.mmaster.model;

/**
 * One order message as listed by MyMsgDetailListActivity / MyMsgDetailListAdapter.
 */
public class MessageItem {
    /** Row id in the message store. */
    public long id;
    /** Drawable id; 0 hides the icon. */
    public int iconResId;
    /** 0 unread, 1 read. */
    public int readFlag;
    public String title;
    public String content;
    /** Time in ms; 0 means none. */
    public long time;
    public String orderId;
}
