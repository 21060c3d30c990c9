package com.tmall.mmaster.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.FloatDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import gateway.GatewayServer;

/** The update the splash offers: accepted, downloaded from the server, checked, installed; stopped. */
@RunWith(RobolectricTestRunner.class)
public class MMasterDownloadServiceTest {

    private GatewayServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("config").path("msf")).put("updateAvailable", true);
        }
        // FileProvider keeps the folders it hands out in a static cache; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the splash, accepts its update dialog; returns the intent it started the service with. */
    private Intent acceptUpdate() throws Exception {
        Activity splash = AppDriver.startSplash();
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            AppDriver.run(100);
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(200);
        assertTrue(splash.isFinishing());
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!MMasterDownloadService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static MMasterDownloadService start(Intent intent) {
        return Robolectric.buildService(MMasterDownloadService.class, intent).create().startCommand(0, 1).get();
    }

    private static void awaitStopped(MMasterDownloadService service) throws Exception {
        assertTrue(AppDriver.await(() -> shadowOf(service).isStoppedBySelf()));
        AppDriver.run(100);
    }

    private File apk() {
        return new File(app.getExternalFilesDir("common"), "mmaster.apk");
    }

    private String notificationTitle() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(101);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void anAcceptedUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        MMasterDownloadService service = start(acceptUpdate());
        awaitStopped(service);

        byte[] served;
        synchronized (server.state()) {
            served = Base64.getDecoder().decode(server.state().path("downloads").path("app.apk").path("base64").asText());
        }
        assertArrayEquals(served, Files.readAllBytes(apk().toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", apk()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getString(R.string.task_order_list_name) + app.getString(R.string.download_success_msg),
                notificationTitle());

        // the installer and the success notification may both read the file
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent offered = shadowOf(shadowOf(manager).getNotification(101).contentIntent).getSavedIntent();
        for (Intent intent : new Intent[] {install, offered}) {
            assertEquals("content", intent.getData().getScheme());
            assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void aFileNotMatchingTheConfigsMd5IsNotInstalledAndReportedAsFailed() throws Exception {
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("config").path("msf").path("updateInfo"))
                    .put("md5", "0123456789abcdef0123456789abcdef");
        }
        MMasterDownloadService service = start(acceptUpdate());
        awaitStopped(service);

        assertTrue(apk().exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.task_order_list_name) + app.getString(R.string.failed), notificationTitle());
    }

    @Test
    public void aDownloadTheServerRefusesFails() throws Exception {
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("downloads").path("app.apk")).put("refused", true);
        }
        MMasterDownloadService service = start(acceptUpdate());
        awaitStopped(service);

        assertEquals(app.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.task_order_list_name) + app.getString(R.string.failed), notificationTitle());
        assertFalse(apk().exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theFloatDialogStopsARunningDownload() throws Exception {
        Intent download = acceptUpdate();
        MMasterDownloadService service;
        // Holding the state keeps the server from answering: the download is still running.
        synchronized (server.state()) {
            service = start(download);
            AppDriver.launch(FloatDialogActivity.class, null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(app.getString(R.string.download_stop_msg), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent stop = shadowOf(app).getNextStartedService();
            assertEquals(2, stop.getIntExtra("downloadType", 0));
            service.onStartCommand(stop, 0, 2);
        }
        awaitStopped(service);

        assertEquals(app.getString(R.string.task_order_list_name) + app.getString(R.string.cancele), notificationTitle());
        assertFalse(new File(apk().getPath() + ".temp").exists());
        assertFalse(apk().exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
