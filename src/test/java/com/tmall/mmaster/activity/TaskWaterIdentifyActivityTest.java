package com.tmall.mmaster.activity;

import static com.tmall.mmaster.AppDriver.await;
import static com.tmall.mmaster.AppDriver.find;
import static com.tmall.mmaster.AppDriver.message;
import static com.tmall.mmaster.AppDriver.text;
import static com.tmall.mmaster.activity.TaskStoreIdentifyActivityTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.service.LocationServiceTest;
import com.tmall.mmaster.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/** The water task: start and finish the delivery (where the worker is), or deliver it later. */
@RunWith(RobolectricTestRunner.class)
public class TaskWaterIdentifyActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        AppDriver.logIn("token-" + AppDriver.WORKER);
    }

    @After
    public void tearDown() {
        server.stop();
        AppDriver.logOut();
        LocationServiceTest.locateAt(null, null);
    }

    private TaskWaterIdentifyActivity open() throws InterruptedException {
        TaskWaterIdentifyActivity activity = AppDriver.launch(TaskWaterIdentifyActivity.class,
                new Intent().putExtra("taskId", 202L));
        await(() -> text(activity, R.id.user_name).length() > 0);
        return activity;
    }

    /** Starts the delivery; the tracking's location service runs. */
    private TaskWaterIdentifyActivity startDelivery() throws InterruptedException {
        TaskWaterIdentifyActivity activity = open();
        assertEquals("周先生", text(activity, R.id.user_name));
        assertEquals("开始配送", text(activity, R.id.deliver));
        activity.findViewById(R.id.deliver).performClick();
        confirm();
        await(() -> !"开始配送".equals(text(activity, R.id.deliver)));
        assertEquals(2, find(server, "tasks", "id", 202).path("status").asInt());
        LocationServiceTest.deliver(null);
        AppDriver.run(300);
        return activity;
    }

    @Test
    public void theDeliveryIsFinishedWhereTheWorkerIs() throws Exception {
        LocationServiceTest.locateAt("30.2800", "120.1700");
        TaskWaterIdentifyActivity activity = startDelivery();
        activity.findViewById(R.id.deliver).performClick();
        confirm();
        await(() -> "配送已完成".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("配送已完成", message(ShadowAlertDialog.getLatestAlertDialog()));
        confirm();
        assertTrue(activity.isFinishing());
        JsonNode task = find(server, "tasks", "id", 202);
        assertEquals(3, task.path("status").asInt());
        assertEquals(1, task.path("taskStatus").asInt());
        assertEquals(30.28, task.path("deliveredAt").path("latitude").asDouble(), 1e-9);
    }

    @Test
    public void withoutALocationTheDeliveryIsNotFinished() throws Exception {
        TaskWaterIdentifyActivity activity = startDelivery();
        activity.findViewById(R.id.deliver).performClick();
        confirm();
        assertEquals("无法获得定位信息，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(2, find(server, "tasks", "id", 202).path("status").asInt());
    }

    @Test
    public void deliveringLaterDoesNothingWhenTheTaskFailedToLoad() throws Exception {
        TaskWaterIdentifyActivity activity = AppDriver.launch(TaskWaterIdentifyActivity.class,
                new Intent().putExtra("taskId", 299L));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("任务不存在", message(error));
        TaskInTimeIdentifyActivityTest.button(activity.getWindow().getDecorView(),
                activity.getString(R.string.btn_deliver_later)).performClick();
        assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aLaterDeliveryIsRecordedWithItsReason() throws Exception {
        TaskWaterIdentifyActivity activity = open();
        activity.deliveryLater(null);
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) reasons.findViewById(R.id.wheelView)).setSeletion(1);
        TaskStoreIdentifyActivityTest.click(reasons, AlertDialog.BUTTON_POSITIVE);
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        JsonNode task = find(server, "tasks", "id", 202);
        assertEquals("客户要求改期", task.path("comments").asText());
        assertEquals(1, task.path("taskStatus").asInt());
    }
}
