package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.UploadImgGridViewAdapter;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.dialog.PicDialogActivity;
import com.tmall.mmaster.net.dto.MsfUserDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import gateway.GatewayServer;

/** The work order's identify form (msf.getTaskDetail): code, photos, and the verify button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TaskCommonIdentifyActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        logIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs the sample worker in, as the session store keeps a login. */
    static void logIn() {
        MsfUserDTO user = new MsfUserDTO();
        user.setMobile("13800000000");
        user.setAccessToken("token-13800000000");
        SessionManager2.saveUserData(user, RuntimeEnvironment.getApplication());
    }

    /** Runs the looper until the screen's form is shown or a dialog is. */
    static void awaitForm(Activity activity) throws InterruptedException {
        RecyclerView form = (RecyclerView) activity.findViewById(R.id.content_layout);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 100 && form.getChildCount() == 0 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            AppDriver.run(100);
        }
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

    static ObjectNode task(GatewayServer server, long id) {
        for (JsonNode task : server.state().path("tasks")) {
            if (task.path("id").asLong() == id) {
                return (ObjectNode) task;
            }
        }
        throw new AssertionError("no task " + id);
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
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            AppDriver.run(100);
        }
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
        synchronized (server.state()) {
            assertEquals(1, task(server, 401).path("taskStatus").asInt());
            assertEquals("http://127.0.0.1/img/p1.jpg", task(server, 401).path("workOrder").path("pictureUrls").path(0).asText());
        }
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
        synchronized (server.state()) {
            assertEquals(0, task(server, 401).path("taskStatus").asInt());
        }
    }

    @Test
    public void aPhotoIsAddedThroughTheUploadCell() throws Exception {
        Activity activity = open();
        ShadowActivity.IntentForResult pick = tapAddPhoto(activity);
        // the phone's gallery: one app that picks, and the picture it returns
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK), gallery);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        Activity picker = Robolectric.buildActivity(PicDialogActivity.class, pick.intent).setup().get();
        picker.findViewById(R.id.b_btn_01).performClick();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) {
            AppDriver.run(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String url = shadowOf(picker).getResultIntent().getStringExtra("object");
        assertNotNull(url);

        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.run(200);
        GridView grid = (GridView) activity.findViewById(R.id.fragment);
        assertEquals(java.util.Collections.singletonList(url), ((UploadImgGridViewAdapter) grid.getAdapter()).getItems());
        assertEquals(2, grid.getChildCount());
    }
}
