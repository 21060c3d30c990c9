// Stand-in for the IM server's conversation list: held in memory and filled by receiveMessage (a
// push or a test). Push listeners hear of each message on the main thread. No network.
package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.PushListener;
import com.alibaba.mobileim.contact.ContactInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ConversationStore implements ConversationService {
    /** Latest conversation first. */
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private final Set<PushListener> pushListeners = new LinkedHashSet<PushListener>();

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
        for (Conversation conversation : conversations) {
            count += conversation.unreadCount;
        }
        return count;
    }

    /**
     * A message from a contact arrives: its conversation (one per contact) moves to the top, takes
     * the text as its latest content and counts one more unread message.
     */
    public void receiveMessage(String fromUserId, String content) {
        final Contact contact = new Contact(fromUserId);
        final Message message = new Message(content);
        final List<PushListener> listeners;
        synchronized (this) {
            Conversation conversation = null;
            for (Conversation c : conversations) {
                if (c.userId.equals(fromUserId)) {
                    conversation = c;
                }
            }
            if (conversation == null) {
                conversation = new Conversation(fromUserId);
            } else {
                conversations.remove(conversation);
            }
            conversation.latestContent = content;
            conversation.unreadCount++;
            conversations.add(0, conversation);
            listeners = new ArrayList<PushListener>(pushListeners);
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (PushListener listener : listeners) {
                    listener.onPushMessage(contact, message);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }

    private static class Conversation implements YWConversation {
        final String userId;
        String latestContent;
        int unreadCount;

        Conversation(String userId) {
            this.userId = userId;
        }

        @Override
        public String getLatestContent() {
            return latestContent;
        }
    }

    private static class Contact implements ContactInfo {
        final String userId;

        Contact(String userId) {
            this.userId = userId;
        }
    }

    private static class Message implements YWMessage {
        final String content;

        Message(String content) {
            this.content = content;
        }
    }
}
