package com.tmall.mmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taobao.agoo.PushChannel;
import com.tmall.mmaster.activity.MyMsgActivity;
import com.tmall.mmaster.common.db.MessageStore;
import com.tmall.mmaster.model.LatestOrderMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** An order pushed to the app: notified, stored, broadcast. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Pushes the message and runs the service the push reached, as the system does; returns its notification. */
    private Notification push(String body) throws Exception {
        PushChannel.deliver(app, body);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(TaobaoIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(TaobaoIntentService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50 && !broadcast(); i++) {
            AppDriver.run(100);
        }
        assertTrue(broadcast());
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private boolean broadcast() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("receiveOrder".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anOrderPushIsNotifiedStoredAndBroadcast() throws Exception {
        Notification notification = push("{\"title\":\"新订单\",\"text\":\"您有一个新的安装订单\","
                + "\"exts\":{\"orderId\":\"30001\",\"sellerId\":\"2200000001\",\"orderTime\":\"2018-06-01 10:00:00\"}}");

        assertEquals("新订单", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一个新的安装订单", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MyMsgActivity.class.getName(), opens.getComponent().getClassName());
        LatestOrderMessage stored = new MessageStore(app).getLatestMessage();
        assertEquals("新订单", stored.title);
        assertEquals("您有一个新的安装订单", stored.content);
        assertEquals("30001", stored.orderId);
        assertEquals("2200000001", stored.sellerId);
        assertEquals("2018-06-01 10:00:00", stored.pubTime);
    }

    @Test
    public void anOrderPushWithoutExtsIsStillNotifiedAndStored() throws Exception {
        Notification notification = push("{\"title\":\"新订单\",\"text\":\"您有一个新的订单\"}");

        assertEquals("新订单", notification.extras.getString(Notification.EXTRA_TITLE));
        LatestOrderMessage stored = new MessageStore(app).getLatestMessage();
        assertNotNull(stored);
        assertEquals("您有一个新的订单", stored.content);
        assertNull(stored.orderId);
    }

    @Test
    public void aPushWithoutABodyIsIgnoredAndTheNextOrderIsStillNotified() throws Exception {
        PushChannel.deliver(app, null);
        ServiceController<TaobaoIntentService> service = Robolectric.buildService(
                TaobaoIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppDriver.run(500);
        assertFalse(broadcast());
        // the running service gets the next order
        PushChannel.deliver(app, "{\"title\":\"新订单\",\"text\":\"您有一个新的订单\"}");
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(AppDriver.await(this::broadcast));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("您有一个新的订单", new MessageStore(app).getLatestMessage().content);
    }
}
