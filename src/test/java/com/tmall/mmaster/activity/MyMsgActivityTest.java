package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.ConversationStore;
import com.alibaba.mobileim.ui.common.PushNotificationHandler;
import com.taobao.agoo.PushChannel;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.TaobaoIntentService;
import com.tmall.mmaster.common.db.MessageStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The message centre: IM messages from the IM kit, order messages from the push store. */
@RunWith(RobolectricTestRunner.class)
public class MyMsgActivityTest {

    /** An order message arrives by push and goes through the app's push service. */
    public static void pushOrder(String title, String text, String orderId, String sellerId, String time)
            throws Exception {
        // The order's fields go in "exts", beside the title and text.
        JSONObject exts = new JSONObject().put("orderId", orderId).put("sellerId", sellerId).put("orderTime", time);
        PushChannel.deliver(RuntimeEnvironment.getApplication(),
                new JSONObject().put("title", title).put("text", text).put("exts", exts).toString());
        Intent push;
        // Keeps the last started service and drops any earlier ones. At least one service must
        // have been started, or push is null.
        do { // the latest service intent is the push's
            push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        MessageStore store = new MessageStore(RuntimeEnvironment.getApplication());
        // Counted beforehand so the loop below can wait for this message to be stored.
        int stored = store.getMessageCount();
        ServiceController<TaobaoIntentService> service = Robolectric.buildService(TaobaoIntentService.class, push);
        // flags 0, startId 1.
        service.create().startCommand(0, 1);
        // Waits at most 50 rounds of 100 ms for the count to grow.
        for (int i = 0; i < 50 && store.getMessageCount() == stored; i++) {
            AppDriver.run(100); // the service's own worker thread stores it
        }
        // Destroyed so the service does not carry over into the next push or test.
        service.destroy();
    }

    private static View row(ListView list, int position) {
        // A null convertView builds a new row, so it shows the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden field reads as "", so a hidden unread count compares as empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @After
    public void tearDown() {
        PushNotificationHandler.release(); // the IM notification's, made by each message received
        // Runs what release leaves on the main looper before the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheLatestImAndOrderMessagesWithTheirUnreadCounts() throws Exception {
        ConversationStore im = (ConversationStore) WXAPI.getIMKitInstance(YWAccountType.wx).getConversationService();
        // Read before the new message, because the IM kit may already hold unread ones; the counts
        // below add to it.
        int unread = ((YWIMKit) WXAPI.getIMKitInstance(YWAccountType.wx)).getUnreadCount();
        im.receiveMessage("buyer_wang", "师傅明天几点到？");
        pushOrder("新订单", "您有一笔安装订单", "3000000001", "2200000001", "2024-05-01 10:00:00");
        pushOrder("新订单", "您有一笔送货订单", "3000000002", "2200000001", "2024-05-01 11:00:00");

        MyMsgActivity screen = AppDriver.launch(MyMsgActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.mymsg_category_list);
        assertEquals(2, list.getAdapter().getCount());
        View wangxin = row(list, 0);
        assertEquals("旺旺消息", text(wangxin, R.id.category_title));
        assertEquals("师傅明天几点到？", text(wangxin, R.id.category_detail));
        assertEquals(String.valueOf(unread + 1), text(wangxin, R.id.category_unread));
        View order = row(list, 1);
        assertEquals("订单消息", text(order, R.id.category_title));
        // The order row shows the latest order message, the one pushed at 11:00.
        assertEquals("您有一笔送货订单", text(order, R.id.category_detail));
        // Both pushed orders count as unread.
        assertEquals("2", text(order, R.id.category_unread));

        // an IM message while the screen is open updates the count at once
        im.receiveMessage("buyer_li", "好的");
        // The row is built again to see the updated data.
        assertEquals("好的", text(row(list, 0), R.id.category_detail));
        assertEquals(String.valueOf(unread + 2), text(row(list, 0), R.id.category_unread));

        shadowOf(list).performItemClick(0);
        // The IM row opens its screen by action, not by class.
        assertEquals(YWIMKit.ACTION_CONVERSATION_LIST, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(list).performItemClick(1);
        assertEquals(MyMsgDetailListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
