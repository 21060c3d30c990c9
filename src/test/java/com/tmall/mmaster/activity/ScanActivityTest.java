package com.tmall.mmaster.activity;

import static com.tmall.mmaster.activity.TaskIdentifyActivityTest.awaitDialog;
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
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import gateway.GatewayServer;

/** The scanner: a code read from the camera goes back to the caller or, with processBiz, is looked up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MsfUserDTO user = new MsfUserDTO();
        user.setAccessToken("token-13800000000");
        user.setMobile("13800000000");
        SessionManager2.saveUserData(user, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("camera.image");
    }

    @Test
    public void aScannedCodeGoesBackToTheCaller() throws Exception {
        ScanActivity scan = startScanning(picture("MSF-0001"), false).get();
        awaitFinish(scan);
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("MSF-0001", result.getStringExtra("scanCode"));
        assertEquals("QR", result.getStringExtra("scanType"));
    }

    @Test
    public void aShoppeTaskCodeOpensTheTaskToIdentify() throws Exception {
        addTask(9001, "shoppe_clothes", "1", "SC-9001");
        ScanActivity scan = startScanning(picture("SC-9001"), true).get();
        Intent next = AppDriver.awaitNextActivity(scan, 10000);
        assertNotNull(next);
        assertEquals(TaskInTimeIdentifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9001L, next.getLongExtra("taskId", 0));
        assertEquals("WC9001", next.getStringExtra("workCardId"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void anotherTaskCodeShowsTheScanResult() throws Exception {
        addTask(9002, "menDian", "1", "MD-9002");
        ScanActivity scan = startScanning(picture("MD-9002"), true).get();
        Intent next = AppDriver.awaitNextActivity(scan, 10000);
        assertNotNull(next);
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        ScanResultActivity result = AppDriver.launch(ScanResultActivity.class, next);
        assertEquals("MD-9002", ((TextView) result.findViewById(R.id.result_text)).getText().toString());
    }

    @Test
    public void anUnknownCodeShowsTheServersAnswerAndStays() throws Exception {
        ScanActivity scan = startScanning(picture("NO-SUCH-CODE"), true).get();
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            AppDriver.run(100);
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        assertEquals("未找到该码对应的工单", shadowOf(dialog).getMessage().toString());
        assertFalse(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void afterAnUnknownCodeTheScannerReadsTheNextOne() throws Exception {
        addTask(9003, "shoppe_clothes", "1", "SC-9003");
        ActivityController<ScanActivity> controller = startScanning(picture("NO-SUCH-CODE"), true);
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the worker points the camera at the task's code
        System.setProperty("camera.image", picture("SC-9003").getPath());
        controller.pause().resume();
        Intent next = AppDriver.awaitNextActivity(controller.get(), 10000);
        assertNotNull(next);
        assertEquals(9003L, next.getLongExtra("taskId", 0));
    }

    @Test
    public void anUnreadableFrameKeepsTheScannerLooking() throws Exception {
        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        ActivityController<ScanActivity> controller = startScanning(save(blank), false);
        AppDriver.run(1500);
        assertFalse(controller.get().isFinishing());

        // The camera films a code now; the scanner, back from a pause, reads it.
        System.setProperty("camera.image", picture("MSF-0002").getPath());
        controller.pause().resume();
        awaitFinish(controller.get());
        assertEquals("MSF-0002", shadowOf(controller.get()).getResultIntent().getStringExtra("scanCode"));
    }

    /** Points the camera at the picture, opens the scanner as its callers do and lets the surface come up. */
    private ActivityController<ScanActivity> startScanning(File picture, boolean processBiz) {
        System.setProperty("camera.image", picture.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class);
        intent.putExtra("processBiz", processBiz);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        SurfaceView preview = (SurfaceView) controller.get().findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        return controller;
    }

    private void addTask(long id, String bizType, String workCardStatus, String code) {
        synchronized (server.state()) {
            ObjectNode task = ((ArrayNode) server.state().get("tasks")).addObject();
            task.put("id", id).put("workCardId", "WC" + id).put("bizType", bizType)
                    .put("workCardStatus", workCardStatus).put("worker", "13800000000");
            ((ObjectNode) server.state().get("scanCodes")).put(code, id);
        }
    }

    private File picture(String code) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return save(bitmap);
    }

    private File save(Bitmap bitmap) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void awaitFinish(Activity activity) throws InterruptedException {
        assertTrue(AppDriver.await(activity::isFinishing));
    }
}
