// Stand-in for the IM server's conversations of one account: held in memory and filled by
// receiveMessage (a push or a test). Push listeners hear of each message on the main thread, and
// the IM notification (PushNotificationHandler) announces it, as the IM core does. No network.
package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.PushListener;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.channel.callback.ResultCallback;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.common.PushNotificationHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ConversationStore implements ConversationService {
    /** Latest conversation first. */
    private final List<StoredConversation> conversations = new ArrayList<StoredConversation>();
    private final Set<PushListener> pushListeners = new LinkedHashSet<PushListener>();
    private long nextMsgId = 1;

    @Override
    public synchronized List<YWConversation> getConversations() {
        return new ArrayList<YWConversation>(conversations);
    }

    @Override
    public synchronized void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    @Override
    public synchronized void removePushListener(PushListener listener) {
        pushListeners.remove(listener);
    }

    public synchronized int getAllUnreadCount() {
        int count = 0;
        for (StoredConversation conversation : conversations) {
            count += conversation.unreadCount;
        }
        return count;
    }

    /** The conversation with a contact: its id is the contact's user id. Null if none. */
    public synchronized Conversation getConversation(String conversationId) {
        for (StoredConversation c : conversations) {
            if (c.contact.userId.equals(conversationId)) {
                return c;
            }
        }
        return null;
    }

    /** The contact of a conversation, null if no message came from that user. */
    public synchronized ContactInfo getContact(String userId) {
        StoredConversation conversation = (StoredConversation) getConversation(userId);
        return conversation == null ? null : conversation.contact;
    }

    /** A text message from a contact arrives. */
    public void receiveMessage(String fromUserId, String content) {
        Message message = new Message();
        message.setSubType(0);
        message.setContent(content);
        receiveMessage(fromUserId, message);
    }

    /**
     * A message from a contact arrives: it gets the next id, the time and the conversation id (the
     * contact's user id); its conversation (one per contact) moves to the top, takes the text as
     * its latest content and counts one more unread message.
     */
    public void receiveMessage(String fromUserId, final Message message) {
        final StoredConversation conversation;
        final List<PushListener> listeners;
        final List<Conversation> all;
        synchronized (this) {
            StoredConversation found = (StoredConversation) getConversation(fromUserId);
            if (found == null) {
                found = new StoredConversation(fromUserId);
            } else {
                conversations.remove(found);
            }
            conversation = found;
            message.setMsgId(nextMsgId++);
            message.setTime(System.currentTimeMillis());
            message.setConversationId(fromUserId);
            message.setAuthorId(fromUserId);
            message.setAuthorName(fromUserId);
            conversation.messages.add(message);
            conversation.unreadCount++;
            conversations.add(0, conversation);
            listeners = new ArrayList<PushListener>(pushListeners);
            all = new ArrayList<Conversation>(conversations);
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (PushListener listener : listeners) {
                    listener.onPushMessage(conversation.contact, message);
                }
                PushNotificationHandler.getInstance().postNotification(message, all, YWAccountType.wx);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }

    private static class StoredConversation implements YWConversation, Conversation, P2PConversation, MessageLoader {
        final Contact contact;
        final List<Message> messages = new ArrayList<Message>();
        int unreadCount;

        StoredConversation(String userId) {
            this.contact = new Contact(userId);
        }

        @Override
        public synchronized String getLatestContent() {
            return messages.get(messages.size() - 1).getMessageBody().getSummary();
        }

        @Override
        public String getConversationId() {
            return contact.userId;
        }

        @Override
        public YWConversationType getConversationType() {
            return YWConversationType.P2P;
        }

        @Override
        public Object getConversationBody() {
            return this;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        @Override
        public MessageLoader getMessageLoader() {
            return this;
        }

        @Override
        public ContactInfo getContact() {
            return contact;
        }

        /** Answers at once, on the caller's thread. */
        @Override
        public void loadImageMessages(ResultCallback callback) {
            List<YWMessage> images = new ArrayList<YWMessage>();
            synchronized (this) {
                for (Message message : messages) {
                    if (message.getSubType() == 1 || message.getSubType() == 4) {
                        images.add(message);
                    }
                }
            }
            callback.onSuccess(images);
        }
    }

    private static class Contact implements ContactInfo {
        final String userId;

        Contact(String userId) {
            this.userId = userId;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String getShowName() {
            return userId;
        }

        /** A contact of this app. */
        @Override
        public String getAppKey() {
            return null;
        }

        /** No avatar. */
        @Override
        public String getAvatarPath() {
            return null;
        }
    }
}
