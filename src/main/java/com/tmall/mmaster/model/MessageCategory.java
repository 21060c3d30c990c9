package com.tmall.mmaster.model;

/**
 * One row of the message centre (MyMsgActivity, MyMsgAdapter): a category with its icon, the
 * latest text and the unread count.
 */
public class MessageCategory {
    public long id;
    /** Drawable id; 0 hides the icon. */
    public int iconRes;
    public String title;
    /** The latest message text, or the placeholder shown while there is none. */
    public String emptyText;
    /** Time of the latest message in ms; 0 means none. */
    public long time;
    /** Unread messages. */
    public int count;
}
