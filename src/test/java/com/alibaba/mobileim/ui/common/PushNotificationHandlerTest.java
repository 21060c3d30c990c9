package com.alibaba.mobileim.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.ConversationStore;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.tmall.mmaster.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The IM message notification: one notification, replaced as messages arrive. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationHandlerTest {
    /**
     * Login and logout outcomes are not checked; this callback drops them.
     */
    private static final IWxCallback IGNORE = new IWxCallback() {
        public void onSuccess(Object... result) {
        }

        public void onError(int code, String info) {
        }

        public void onProgress(int progress) {
        }
    };

    private ConversationStore store;
    private ShadowNotificationManager notifications;

    @Before
    public void signIn() {
        WXAPI.getIMKitInstance(YWAccountType.wx).getLoginService()
                .login(YWLoginParam.createLoginParam("master1", "token"), IGNORE);
        store = WXAPI.getInstance().getConversationManager();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void signOut() {
        // the handler is per process, the test app is not: each test that receives a message ends it
        PushNotificationHandler.release();
        // Lets work the release put on the main looper run before the logout.
        shadowOf(Looper.getMainLooper()).idle();
        WXAPI.getIMKitInstance(YWAccountType.wx).getLoginService().logout(IGNORE);
    }

    private Message receive(String from, String text) {
        Message message = new Message();
        message.setContent(text);
        store.receiveMessage(from, message);
        return message;
    }

    /**
     * Conversations by id, in the order given; this is the unread list handed to postNotification.
     */
    private List<Conversation> conversations(String... ids) {
        List<Conversation> list = new ArrayList<Conversation>();
        for (String id : ids) {
            list.add(store.getConversation(id));
        }
        return list;
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aMessageArrivingThroughTheImIsAnnouncedAndItsNotificationOpensTheChat() throws Exception {
        // nanoTime makes the buyer id unique, so messages from earlier tests never count towards
        // this conversation.
        String sun = "buyer_sun" + System.nanoTime();
        receive(sun, "到了吗");
        // Gives the handler 700 ms of app time to post.
        AppDriver.run(700);
        // Receiving alone posts the notification; no postNotification call is made here.
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(sun + ": 到了吗", String.valueOf(notification.tickerText));
        assertEquals(WxChattingActvity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void showsTheLatestMessageThenTheCountsAndCancels() throws Exception {
        String sun = "buyer_sun" + System.nanoTime(), zhou = "buyer_zhou" + System.nanoTime();
        Message first = receive(sun, "到了吗");
        PushNotificationHandler.getInstance().postNotification(first, conversations(sun), YWAccountType.wx);
        AppDriver.run(700);
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(sun + ": 到了吗", text(notification));
        assertEquals(sun + ": 到了吗", String.valueOf(notification.tickerText));
        assertEquals(WxChattingActvity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // The chat opened is the sender's conversation, named by its id.
        assertEquals(sun, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("conversationId"));

        Message second = receive(zhou, "在吗");
        PushNotificationHandler.getInstance().postNotification(second, conversations(sun, zhou), YWAccountType.wx);
        AppDriver.run(700);
        // Still one notification: the second post replaces the first instead of adding another.
        assertEquals(1, notifications.getAllNotifications().size());
        // With two unread conversations the text changes from the latest message to counts: 2
        // contacts, 2 messages.
        assertEquals("2个联系人发来2条消息", text(notifications.getAllNotifications().get(0)));

        PushNotificationHandler.getInstance().cancelNotification();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void nothingUnreadPostsNothing() throws Exception {
        Message message = receive("buyer_wu" + System.nanoTime(), "好");
        // An empty unread list leaves no notification, even right after a message was received.
        PushNotificationHandler.getInstance().postNotification(message,
                Collections.<Conversation>emptyList(), YWAccountType.wx);
        AppDriver.run(700);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
