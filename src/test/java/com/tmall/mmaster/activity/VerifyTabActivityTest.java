package com.tmall.mmaster.activity;

import static com.tmall.mmaster.AppDriver.find;
import static com.tmall.mmaster.AppDriver.message;
import static com.tmall.mmaster.activity.TaskIdentifyActivityTest.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gateway.GatewayServer;

/** The 10-digit code screen: the code and photos verify the order's service. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTabActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // Shared helpers start and stop the gateway with the worker signed in.
        server = TaskIdentifyActivityTest.startAsWorker();
    }

    @After
    public void tearDown() {
        TaskIdentifyActivityTest.stopAsWorker(server);
    }

    private VerifyTabActivity open(String code) {
        VerifyTabActivity screen = AppDriver.launch(VerifyTabActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.msf_vcode_EditText)).setText(code);
        return screen;
    }

    private AlertDialog submit(VerifyTabActivity screen) throws InterruptedException {
        // Reset first so awaitDialog returns the dialog this submit opens, not an earlier one.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.verify).performClick();
        return awaitDialog();
    }

    @Test
    public void theCodeWithAPhotoVerifiesTheOrderOnce() throws Exception {
        VerifyTabActivity screen = open("5000000001");
        // The verify button stays disabled until a photo has been added.
        assertFalse(screen.findViewById(R.id.verify).isEnabled());
        String photo = TaskIdentifyActivityTest.pickPhoto(screen, R.id.upload_img_gridView);
        assertTrue(screen.findViewById(R.id.verify).isEnabled());
        assertEquals("核销成功", message(submit(screen)));
        // In the gateway's data, code 5000000001 belongs to order 3000000001.
        ObjectNode service = (ObjectNode) find(server, "identifyOrders", "orderId", 3000000001L).path("services").path(0);
        assertTrue(service.path("verified").asBoolean());
        assertEquals(photo, service.path("pictureUrls").path(0).asText());
        // the code is used now
        assertEquals("该订单的服务已核销", message(submit(screen)));
    }

    @Test
    public void anOrderWithTwoServicesAsksWhichOneWasDone() throws Exception {
        VerifyTabActivity screen = open("5000000002");
        // Skips the picker and hands back its result directly: an uploaded URL under "object".
        shadowOf(screen).receiveResult(TaskIdentifyActivityTest.tapAddPhoto(screen, R.id.upload_img_gridView).intent,
                Activity.RESULT_OK, new Intent().putExtra("object", server.url() + "/upload/3.jpg"));
        AlertDialog choice = submit(screen);
        // An order with two services gets a choice list. Pressing the positive button without
        // changing the selection takes the first service.
        assertEquals("送货", shadowOf(choice).getItems()[0].toString());
        // Reset again so the next awaitDialog catches the result and not this choice dialog.
        ShadowAlertDialog.reset();
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the click's work has run before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("核销成功", message(awaitDialog()));
        ObjectNode order = find(server, "identifyOrders", "orderId", 3000000002L);
        assertTrue(order.path("services").path(0).path("verified").asBoolean());
        assertFalse(order.path("services").path(1).path("verified").asBoolean());
    }

    @Test
    public void aWrongCodeShowsTheServersError() throws Exception {
        VerifyTabActivity screen = open("5999999999");
        shadowOf(screen).receiveResult(TaskIdentifyActivityTest.tapAddPhoto(screen, R.id.upload_img_gridView).intent,
                Activity.RESULT_OK, new Intent().putExtra("object", server.url() + "/upload/3.jpg"));
        // The server's error text is shown as received.
        assertEquals("核销码不存在，请核对后重新输入", message(submit(screen)));
    }
}
