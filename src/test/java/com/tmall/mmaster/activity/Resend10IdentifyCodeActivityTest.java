package com.tmall.mmaster.activity;

import static com.tmall.mmaster.AppDriver.find;
import static com.tmall.mmaster.AppDriver.message;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gateway.GatewayServer;

/** Resending the 10-digit code to the consignee, found by mobile and order id. */
@RunWith(RobolectricTestRunner.class)
public class Resend10IdentifyCodeActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TaskIdentifyActivityTest.startAsWorker();
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() {
        TaskIdentifyActivityTest.stopAsWorker(server);
    }

    /** Opens the screen from the 10-digit code screen's link and fills it in. */
    private Resend10IdentifyCodeActivity open(String mobile, String orderId) {
        // Goes through the 10-digit screen's link so the intent is the one the app builds.
        VerifyTabActivity verify = AppDriver.launch(VerifyTabActivity.class, new Intent());
        verify.resend10Identify(null);
        Resend10IdentifyCodeActivity screen = AppDriver.launch(Resend10IdentifyCodeActivity.class,
                shadowOf(verify).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.resend_mobile)).setText(mobile);
        ((EditText) screen.findViewById(R.id.resend_orderid)).setText(orderId);
        return screen;
    }

    @Test
    public void theOrdersCodeIsSentAgain() throws Exception {
        // This mobile has two orders; the order id picks the one whose code is sent.
        Resend10IdentifyCodeActivity screen = open("13900000502", "3000000003");
        TaskIdentifyActivityTest.tapNext(screen.findViewById(R.id.resend_text));
        assertEquals("发送成功", message(ShadowAlertDialog.getLatestAlertDialog()));
        // Only the named order's send count grows: 1 for it, 0 for the other order of the same
        // mobile.
        assertEquals(1, find(server, "identifyOrders", "orderId", 3000000003L).path("codeSends").asInt());
        assertEquals(0, find(server, "identifyOrders", "orderId", 3000000002L).path("codeSends").asInt());
    }

    @Test
    public void aMobileWithoutOrdersShowsTheHint() throws Exception {
        Resend10IdentifyCodeActivity screen = open("13900000999", "");
        // The hint stays hidden until a lookup finds nothing.
        assertEquals(View.GONE, screen.findViewById(R.id.resend_text).getVisibility());
        TaskIdentifyActivityTest.tapNext(screen.findViewById(R.id.resend_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.resend_text).getVisibility());
        // A mobile with no orders gets only the hint, no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aServerFailureIsShown() throws Exception {
        Resend10IdentifyCodeActivity screen = open("13900000501", "");
        // Stopping the server before the tap makes the request fail, which the screen shows as a
        // server error.
        server.stop();
        TaskIdentifyActivityTest.tapNext(screen.findViewById(R.id.resend_text));
        assertEquals("服务端错误，请稍后重试。", message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
