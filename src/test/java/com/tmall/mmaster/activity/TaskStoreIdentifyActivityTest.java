package com.tmall.mmaster.activity;

import static com.tmall.mmaster.AppDriver.await;
import static com.tmall.mmaster.AppDriver.find;
import static com.tmall.mmaster.AppDriver.message;
import static com.tmall.mmaster.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.dialog.PicDialogActivity;
import com.tmall.mmaster.service.LocationServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import gateway.GatewayServer;

/** The store task: start and finish the delivery, then code and photos; the deep link to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TaskStoreIdentifyActivityTest {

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
    }

    /** Does the action and waits for the alert dialog it leads to. */
    public static AlertDialog dialogAfter(Runnable action) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's button; the dialog handles it on the main looper. */
    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the latest dialog's confirm (positive) button. */
    public static void confirm() {
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Sets a field of the server's task. */
    public static void change(GatewayServer server, long id, String field, Object value) {
        synchronized (server.state()) {
            for (JsonNode task : server.state().path("tasks")) {
                if (task.path("id").asLong() == id) {
                    ((ObjectNode) task).set(field, GatewayServer.MAPPER.valueToTree(value));
                }
            }
        }
    }

    /** The next activity the screen started for a result (taken off both of the shadow's lists). */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Taps the grid's add-photo square and answers it as PicDialogActivity does after an upload. */
    public static void addPhoto(Activity activity, GridView grid, String url) throws InterruptedException {
        await(() -> grid.getChildCount() > 0);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.uploadPickLayout).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(activity);
        assertEquals(PicDialogActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("object", url).putExtra("uri", Uri.parse("file:///photo.jpg")));
    }

    private TaskStoreIdentifyActivity open(Intent intent) throws InterruptedException {
        TaskStoreIdentifyActivity activity = AppDriver.launch(TaskStoreIdentifyActivity.class, intent);
        await(() -> text(activity, R.id.consumer_name_tv).length() > 0
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    @Test
    public void theDeliveryIsStartedFinishedAndVerified() throws Exception {
        TaskStoreIdentifyActivity activity = open(new Intent().putExtra("taskId", 201L).putExtra("size", 2));
        assertEquals("孙女士", text(activity, R.id.consumer_name_tv));
        assertEquals("共2件商品", text(activity, R.id.item_count_tv));
        TextView status = (TextView) activity.findViewById(R.id.status_btn);
        assertEquals("开始服务", status.getText().toString());

        status.performClick();
        confirm();
        await(() -> "确认送达".equals(status.getText().toString()));
        assertEquals("确认送达", status.getText().toString());
        assertEquals(2, find(server, "tasks", "id", 201).path("status").asInt());
        Intent tracking = LocationServiceTest.nextIntent();
        assertEquals("start", tracking.getStringExtra("action"));
        assertEquals("StoreTask201", tracking.getStringExtra("tracking"));

        status.performClick();
        confirm();
        await(() -> activity.findViewById(R.id.right_vg).getVisibility() == View.VISIBLE);
        assertEquals(3, find(server, "tasks", "id", 201).path("status").asInt());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.right_vg).getVisibility());
        assertEquals("stop", LocationServiceTest.nextIntent().getStringExtra("action"));

        ((EditText) activity.findViewById(R.id.code_et)).setText("2011");
        addPhoto(activity, (GridView) activity.findViewById(R.id.images_gv), "http://127.0.0.1/upload/1.jpg");
        AlertDialog done = dialogAfter(() -> activity.verify(null));
        assertEquals("核销成功", message(done));
        click(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(1, find(server, "tasks", "id", 201).path("taskStatus").asInt());
        assertEquals("http://127.0.0.1/upload/1.jpg", find(server, "tasks", "id", 201).path("workOrder").path("pictureUrls").path(0).asText());
    }

    @Test
    public void aWrongCodeShowsTheServersErrorAndKeepsTheTask() throws Exception {
        change(server, 201, "status", 3);
        TaskStoreIdentifyActivity activity = open(new Intent().putExtra("taskId", 201L));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.right_vg).getVisibility());
        ((EditText) activity.findViewById(R.id.code_et)).setText("0000");
        addPhoto(activity, (GridView) activity.findViewById(R.id.images_gv), "http://127.0.0.1/upload/1.jpg");
        assertEquals("核销码错误，请重新输入", message(dialogAfter(() -> activity.verify(null))));
        assertFalse(activity.isFinishing());
        assertEquals(0, find(server, "tasks", "id", 201).path("taskStatus").asInt());
    }

    @Test
    public void aDeepLinkFromSplashOpensTheStoreTaskAndLeavesToTheMainScreen() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mmaster://taskDetail?bizOrderId=2018052900201&serviceCode=SC0201&bizType=menDian"));
        Activity splash = AppDriver.startSplash(link);
        Intent next = AppDriver.awaitNextActivity(splash, 10000);
        assertNotNull(next);
        assertEquals(TaskStoreIdentifyActivity.class.getName(), next.getComponent().getClassName());

        TaskStoreIdentifyActivity activity = open(next);
        assertEquals("孙女士", text(activity, R.id.consumer_name_tv));
        assertEquals("浙江省杭州市上城区解放路 201 号", text(activity, R.id.address_tv));
        activity.findViewById(R.id.title_left_btn).performClick();
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
