package com.tmall.mmaster.activity;

import static com.tmall.mmaster.AppDriver.await;
import static com.tmall.mmaster.AppDriver.find;
import static com.tmall.mmaster.AppDriver.text;
import static com.tmall.mmaster.activity.TaskStoreIdentifyActivityTest.addPhoto;
import static com.tmall.mmaster.activity.TaskStoreIdentifyActivityTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/** The counter service: photos, price and memo, then finish, back to the factory, or close. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TaskInTimeIdentifyActivityTest {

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

    /** The button in the view's tree with that text. */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the task as the list does and adds a photo of the work. */
    private TaskInTimeIdentifyActivity open() throws InterruptedException {
        TaskInTimeIdentifyActivity activity = AppDriver.launch(TaskInTimeIdentifyActivity.class, new Intent()
                .putExtra("taskId", 301L).putExtra("workCardId", "30001").putExtra("bizType", "shoppe_clothes"));
        await(() -> text(activity, R.id.tv_goods_name).equals("羊绒大衣"));
        assertEquals("羊绒大衣", text(activity, R.id.tv_goods_name));
        addPhoto(activity, (GridView) activity.findViewById(R.id.grid_view), "http://127.0.0.1/upload/3.jpg");
        return activity;
    }

    private Button tap(Activity activity, int textId) {
        Button button = button(activity.getWindow().getDecorView(), activity.getString(textId));
        button.performClick();
        return button;
    }

    /** The detail screen the submit leads to. */
    private static void assertDetailOpened(Activity activity) throws InterruptedException {
        Intent next = AppDriver.awaitNextActivity(activity, 10000);
        assertNotNull(next);
        assertEquals(TaskInTimeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30001", next.getStringExtra("workCardId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishingWithAFeeScansTheCustomersPaymentCode() throws Exception {
        TaskInTimeIdentifyActivity activity = open();
        ((EditText) activity.findViewById(R.id.priceField)).setText("80");
        ((EditText) activity.findViewById(R.id.memo)).setText("更换大衣纽扣五枚");
        tap(activity, R.string.btn_finish_service);
        confirm();
        confirm();
        ShadowActivity.IntentForResult scan = TaskStoreIdentifyActivityTest.startedForResult(activity);
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("scanCode", "MJ0301").putExtra("source", "finishService"));
        assertDetailOpened(activity);
        JsonNode card = find(server, "workCards", "workCardId", "30001");
        assertEquals("2", card.path("taskStatus").asText());
        assertEquals("80.00", card.path("extraFee").asText());
        assertEquals("更换大衣纽扣五枚", card.path("additionalDesc").asText());
        assertEquals("http://127.0.0.1/upload/3.jpg", card.path("images").path(0).asText());
    }

    @Test
    public void theServiceGoesBackToTheFactory() throws Exception {
        TaskInTimeIdentifyActivity activity = open();
        tap(activity, R.string.btn_back_factory);
        assertDetailOpened(activity);
        assertEquals("3", find(server, "workCards", "workCardId", "30001").path("taskStatus").asText());
    }

    @Test
    public void theServiceIsClosedWithItsReason() throws Exception {
        TaskInTimeIdentifyActivity activity = open();
        tap(activity, R.string.btn_close_service);
        confirm();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.reason)).setText("消费者已自行送修，不再需要专柜服务，申请关闭");
        TaskStoreIdentifyActivityTest.click(reason, DialogInterface.BUTTON_POSITIVE);
        assertDetailOpened(activity);
        assertEquals("6", find(server, "workCards", "workCardId", "30001").path("taskStatus").asText());
    }

    @Test
    public void cancellingTheCloseConfirmationLeavesTheCloseButtonUsable() throws Exception {
        TaskInTimeIdentifyActivity activity = open();
        Button close = tap(activity, R.string.btn_close_service);
        TaskStoreIdentifyActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(close.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aShortCloseReasonIsRefused() throws Exception {
        TaskInTimeIdentifyActivity activity = open();
        tap(activity, R.string.btn_close_service);
        confirm();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.reason)).setText("不修了");
        TaskStoreIdentifyActivityTest.click(reason, DialogInterface.BUTTON_POSITIVE);
        AppDriver.run(300);
        assertEquals("关闭原因不能少于20个字", ShadowToast.getTextOfLatestToast());
        assertTrue(reason.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("1", find(server, "workCards", "workCardId", "30001").path("taskStatus").asText());
    }

    @Test
    public void aServerErrorIsShownAndTheButtonCanBeTappedAgain() throws Exception {
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("workCards").path(0)).put("taskStatus", "3");
        }
        TaskInTimeIdentifyActivity activity = open();
        Button back = tap(activity, R.string.btn_back_factory);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("工单状态已变更，请刷新", ShadowToast.getTextOfLatestToast());
        assertTrue(back.isEnabled());
        assertFalse(activity.isFinishing());
    }
}
