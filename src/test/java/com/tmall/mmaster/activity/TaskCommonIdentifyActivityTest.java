package com.tmall.mmaster.activity;

import static com.tmall.mmaster.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.UploadImgGridViewAdapter;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.dialog.PicDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import gateway.GatewayServer;

/** The work order's identify form (msf.getTaskDetail): code, photos, and the verify button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TaskCommonIdentifyActivityTest {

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

    /** Runs the looper until the screen's form is shown or a dialog is. */
    static void awaitForm(Activity activity) throws InterruptedException {
        RecyclerView form = (RecyclerView) activity.findViewById(R.id.content_layout);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.await(() -> form.getChildCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    /** All the texts (and hints) shown in the view's tree. */
    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence hint = ((TextView) view).getHint();
            return ((TextView) view).getText() + "|" + (hint != null ? hint + "|" : "");
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private Activity open() throws InterruptedException {
        Activity activity = AppDriver.launch(TaskCommonIdentifyActivity.class, new Intent().putExtra("taskId", 401L));
        awaitForm(activity);
        return activity;
    }

    /** Taps the upload cell's add-photo square; returns the PicDialogActivity request. */
    private static ShadowActivity.IntentForResult tapAddPhoto(Activity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.fragment);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.uploadPickLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PicDialogActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2001, pick.requestCode);
        return pick;
    }

    /** Types the code, adds a photo as PicDialogActivity returns one, and taps 核销. */
    private AlertDialog submit(Activity activity, String code) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.identifyCodeInput)).setText(code);
        shadowOf(activity).receiveResult(tapAddPhoto(activity).intent, Activity.RESULT_OK,
                new Intent().putExtra("object", "http://127.0.0.1/img/p1.jpg").putExtra("uri", Uri.parse("file:///p1.jpg")));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.verifyButton).performClick();
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theRightCodeVerifiesTheOrder() throws Exception {
        Activity activity = open();
        String text = texts(activity.findViewById(R.id.content_layout));
        assertTrue(text, text.contains("浴柜") && text.contains("13900000401"));
        AlertDialog dialog = submit(activity, "4011");
        assertEquals("核销成功", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        assertTrue(activity.isFinishing());
        assertEquals(401L, MasterApplication.getInstance().getTaskBundle().getLong("doneTaskId"));
        assertEquals(1, find(server, "tasks", "id", 401).path("taskStatus").asInt());
        assertEquals("http://127.0.0.1/img/p1.jpg", find(server, "tasks", "id", 401).path("workOrder").path("pictureUrls").path(0).asText());
        // the order's identify form now shows it verified, with nothing to fill in
        Activity again = open();
        assertTrue(texts(again.findViewById(R.id.content_layout)).contains("已核销"));
        assertEquals(null, again.findViewById(R.id.verifyButton));
    }

    @Test
    public void aWrongCodeShowsTheServersError() throws Exception {
        Activity activity = open();
        AlertDialog dialog = submit(activity, "0000");
        assertEquals("核销码错误，请重新输入", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        assertFalse(activity.isFinishing());
        assertEquals(0, find(server, "tasks", "id", 401).path("taskStatus").asInt());
    }

    @Test
    public void aPhotoIsAddedThroughTheUploadCell() throws Exception {
        Activity activity = open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String url = TaskIdentifyActivityTest.pickPhoto(activity, R.id.fragment);
        assertNotNull(url);
        AppDriver.run(200);
        GridView grid = (GridView) activity.findViewById(R.id.fragment);
        assertEquals(java.util.Collections.singletonList(url), ((UploadImgGridViewAdapter) grid.getAdapter()).getItems());
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void aServerFormWhoseButtonsHaveNoTypeIsShownWithoutAButton() throws Exception {
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("workOrderForms").path("install").path(7).path("fields")).remove("type");
        }
        Activity activity = open();
        String text = texts(activity.findViewById(R.id.content_layout));
        assertTrue(text, text.contains("浴柜") && text.contains("请输入4位核销码"));
        assertNull(activity.findViewById(R.id.verifyButton));
    }
}
