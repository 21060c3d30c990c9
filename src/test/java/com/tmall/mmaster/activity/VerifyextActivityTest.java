package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.common.db.UserStore;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.mtop.MsfUserDTO;
import com.tmall.mmaster.service.LocationServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import gateway.GatewayServer;

/** The older verification: consignee mobile (order id when asked), photos and place. */
@RunWith(RobolectricTestRunner.class)
public class VerifyextActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        // This screen sends a place with the photos, so a fix is set up front.
        LocationServiceTest.locateAt("30.27", "120.15");
        MsfUserDTO user = new MsfUserDTO();
        user.setMobile(13800000000L);
        user.setName("张师傅");
        // The local UserStore user and the SessionManager2 session are separate stores, and both
        // are filled.
        UserStore.saveUser(user, RuntimeEnvironment.getApplication());
        // the signed-in worker, whose session also gives the device its number
        com.tmall.mmaster.net.dto.MsfUserDTO session = new com.tmall.mmaster.net.dto.MsfUserDTO();
        session.setMobile("13800000000");
        session.setAccessToken("token-13800000000");
        SessionManager2.saveUserData(session, RuntimeEnvironment.getApplication());
        // Loads the saved session back so it becomes the current one.
        SessionManager2.loadUserData(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        LocationServiceTest.locateAt(null, null);
        SessionManager2.clearUserData(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen with one photo taken by the system camera. */
    private static VerifyextActivity openWithPhoto() throws Exception {
        VerifyextActivity screen = AppDriver.launch(VerifyextActivity.class, new Intent());
        // photograph starts the system camera with an output Uri. No camera runs, so the test
        // writes a 400×300 JPEG to that path itself.
        screen.photograph(null);
        AppDriver.run(200);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data; the screen reads the photo from the output Uri it
        // chose.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, ((GridView) screen.findViewById(R.id.id_gridView)).getAdapter().getCount()); // photo + add
        return screen;
    }

    private static void verify(VerifyextActivity screen, String mobile) throws Exception {
        ((EditText) screen.findViewById(R.id.mobile_EditText)).setText(mobile);
        // Toasts are reset so the wait below stops at this call's toast, not the previous one. It
        // waits up to 100 × 100 ms.
        ShadowToast.reset();
        screen.checkVcode(null);
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null
                && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppDriver.run(100);
        }
    }

    private JsonNode service(int order) {
        synchronized (server.state()) {
            // Copied under the lock, so later server writes can't change what the test reads.
            return server.state().path("identifyOrders").path(order).path("services").path(0).deepCopy();
        }
    }

    @Test
    public void theConsigneesOrderIsVerifiedWithThePhotoAndCounted() throws Exception {
        VerifyextActivity screen = openWithPhoto();
        // This consignee mobile has one order, the first in the gateway's list.
        verify(screen, "13900000501");
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("核销成功.", shadowOf(done).getMessage().toString());
        assertTrue(service(0).path("verified").asBoolean());
        // Each success is also counted locally, so one verification gives 1.
        assertEquals(1, UserStore.getVerifyCount(screen));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aConsigneeWithSeveralOrdersIsAskedForTheOrderId() throws Exception {
        VerifyextActivity screen = openWithPhoto();
        verify(screen, "13900000502");
        // Several orders: a toast asks for the order id, the order-id field is shown, and nothing
        // is verified yet.
        assertEquals("该手机号有多个订单，请输入订单号", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.showscanner).getVisibility());
        assertFalse(service(2).path("verified").asBoolean());

        ((EditText) screen.findViewById(R.id.orderid_EditText)).setText("3000000003");
        // With the order id filled, the same mobile now verifies the order at index 2.
        verify(screen, "13900000502");
        assertEquals("核销成功.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(service(2).path("verified").asBoolean());
    }

    @Test
    public void withoutAPhotoNothingIsSent() throws Exception {
        VerifyextActivity screen = AppDriver.launch(VerifyextActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.mobile_EditText)).setText("13900000501");
        screen.checkVcode(null);
        // The photo check comes before any request. The toast is immediate, and 300 ms later the
        // server still has nothing verified.
        assertEquals("请至少拍摄一张照片。", ShadowToast.getTextOfLatestToast());
        AppDriver.run(300);
        assertFalse(service(0).path("verified").asBoolean());
    }
}
