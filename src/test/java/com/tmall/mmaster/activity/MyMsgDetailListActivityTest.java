package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.login4android.Login;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.common.db.MessageStore;
import com.tmall.mmaster.webview.TMCommonWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gateway.GatewayServer;

/** The order messages stored for the signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class MyMsgDetailListActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        // the start sets the login SDK up; the worker then signs in to Taobao
        AppDriver.awaitNextActivity(AppDriver.startSplash(), 10000);
        Login.onLoginSuccess("2200000001", "master_zhang", "sid-1", "ecode-1");
    }

    @After
    public void tearDown() {
        Login.logout();
        server.stop();
    }

    /**
     * Launches the list screen and runs the looper 500 ms so the stored messages are loaded before
     * the list is read.
     */
    private static ListView open() throws Exception {
        MyMsgDetailListActivity screen = AppDriver.launch(MyMsgDetailListActivity.class, new Intent());
        AppDriver.run(500);
        return screen.findViewById(R.id.mymsgdetail_list);
    }

    @Test
    public void listsTheAccountsOrderMessagesNewestFirstAndOpensTheOrder() throws Exception {
        MyMsgActivityTest.pushOrder("新订单", "您有一笔安装订单", "3000000001", "2200000001", "2024-05-01 10:00:00");
        // This message belongs to another account, so the list leaves it out while the store still
        // counts it.
        MyMsgActivityTest.pushOrder("新订单", "别人的订单", "3000000009", "2200000002", "2024-05-01 10:30:00");
        MyMsgActivityTest.pushOrder("订单取消", "买家取消了送货订单", "3000000002", "2200000001", "2024-05-01 11:00:00");

        ListView list = open();
        // Only two of the three pushed messages belong to the signed-in account.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("订单取消", ((TextView) newest.findViewById(R.id.message_title)).getText().toString());
        assertEquals("买家取消了送货订单", ((TextView) newest.findViewById(R.id.message_detail)).getText().toString());
        // The row shows only the day part of the stored time.
        assertEquals("2024-05-01", ((TextView) newest.findViewById(R.id.message_time)).getText().toString());
        assertEquals("您有一笔安装订单", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.message_detail)).getText().toString());

        MessageStore store = new MessageStore(RuntimeEnvironment.getApplication());
        // The store holds all three messages, including the other account's.
        assertEquals(3, store.getMessageCount());
        newest.findViewById(R.id.message_more_detail).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TMCommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("\"bizorderId\":\"3000000002\""));
        // Opening the order's details drops that message from the store: three before, two after.
        assertEquals(2, store.getMessageCount());
        // read, it shows so the next time the list opens
        View again = open().getAdapter().getView(0, null, list);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.mui_c3),
                ((TextView) again.findViewById(R.id.message_more_detail)).getCurrentTextColor());
    }

    @Test
    public void withNoMessagesTheListIsEmpty() throws Exception {
        MyMsgActivityTest.pushOrder("新订单", "别人的订单", "3000000009", "2200000002", "2024-05-01 10:30:00");
        // The only stored message is another account's, so the signed-in account's list has no
        // rows.
        assertEquals(0, open().getAdapter().getCount());
    }
}
