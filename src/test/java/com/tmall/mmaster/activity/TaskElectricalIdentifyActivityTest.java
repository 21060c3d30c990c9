package com.tmall.mmaster.activity;

import static com.tmall.mmaster.AppDriver.await;
import static com.tmall.mmaster.AppDriver.find;
import static com.tmall.mmaster.AppDriver.message;
import static com.tmall.mmaster.AppDriver.text;
import static com.tmall.mmaster.activity.TaskStoreIdentifyActivityTest.addPhoto;
import static com.tmall.mmaster.activity.TaskStoreIdentifyActivityTest.dialogAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/** The appliance task: detail, sign-in, reservation hour, code with per-item photos, verify. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TaskElectricalIdentifyActivityTest {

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
        // Clears the place a test set, so it does not leak into the next test.
        LocationServiceTest.locateAt(null, null);
    }

    /** Opens the task as the list does; the screen's location service runs. */
    private TaskElectricalIdentifyActivity open() throws InterruptedException {
        TaskElectricalIdentifyActivity activity = AppDriver.launch(TaskElectricalIdentifyActivity.class,
                new Intent().putExtra("taskId", 203L));
        // A filled task id means the detail has arrived.
        await(() -> text(activity, R.id.taskId).length() > 0);
        // Runs the location service the screen started, so the screen has its place, or none,
        // before any tap.
        LocationServiceTest.deliver(null);
        AppDriver.run(300);
        return activity;
    }

    @Test
    public void theWorkerSignsInAndSetsTheReservationHour() throws Exception {
        // Must come before open(), because open() delivers the place.
        LocationServiceTest.locateAt("30.2500", "120.2100");
        TaskElectricalIdentifyActivity activity = open();
        assertEquals("吴女士", text(activity, R.id.buyerName));
        assertEquals("共1件商品", text(activity, R.id.itemCount));
        View signBtn = activity.findViewById(R.id.signBtn);
        assertTrue(signBtn.isEnabled());

        signBtn.performClick();
        await(() -> !signBtn.isEnabled());
        // "30.2500" arrives as 30.25.
        assertEquals(30.25, find(server, "tasks", "id", 203).path("signLatitude").asDouble(), 1e-9);

        // Calls the time chooser's handler directly, without a view.
        activity.chooseTimeStamp(null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) chooser.findViewById(R.id.dp)).updateDate(2018, 5, 10);
        ((WheelView) chooser.findViewById(R.id.wv)).setSeletion(15);
        // In this chooser, the confirm action sits on the negative button.
        TaskStoreIdentifyActivityTest.click(chooser, AlertDialog.BUTTON_NEGATIVE);
        await(() -> text(activity, R.id.deliveryTime).equals("2018-06-10 15:00"));
        assertEquals("2018-06-10 15:00", text(activity, R.id.deliveryTime));
        assertEquals(15, find(server, "tasks", "id", 203).path("resvTime").asInt());
    }

    @Test
    public void theCodeAndEachItemsSerialsAndPhotoVerifyTheTask() throws Exception {
        TaskElectricalIdentifyActivity activity = open();
        ListView items = (ListView) activity.findViewById(R.id.verifyItemListView);
        // The item list fills after the detail does, so wait for its single row.
        await(() -> items.getChildCount() == 1);
        View item = items.getChildAt(0);
        ((EditText) activity.findViewById(R.id.code)).setText("2031");
        ((EditText) item.findViewById(R.id.electrical_verify_item_sn1_input)).setText("W0203001");
        ((EditText) item.findViewById(R.id.electrical_verify_item_sn2_input)).setText("J0203001");
        // Each item has its own upload grid. The photo goes to this item, not to the task.
        addPhoto(activity, (GridView) item.findViewById(R.id.upload_img_gridView), "http://127.0.0.1/upload/7.jpg");

        AlertDialog done = dialogAfter(() -> activity.verify(null));
        assertEquals("核销成功", message(done));
        TaskStoreIdentifyActivityTest.click(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        JsonNode task = find(server, "tasks", "id", 203);
        assertEquals(1, task.path("taskStatus").asInt());
        JsonNode verified = task.path("workOrder").path("items").path(0);
        assertEquals("J0203001", verified.path("sn2").asText());
        assertEquals("http://127.0.0.1/upload/7.jpg", verified.path("picUrls").path(0).asText());
    }

    @Test
    public void withoutALocationSigningInIsRefused() throws Exception {
        TaskElectricalIdentifyActivity activity = open();
        activity.findViewById(R.id.signBtn).performClick();
        AppDriver.run(300);
        assertEquals("无法获得定位信息，请稍后重试签到", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.signBtn).isEnabled());
        // Without a place, nothing is sent and signTime stays empty.
        assertEquals("", find(server, "tasks", "id", 203).path("signTime").asText());
    }
}
