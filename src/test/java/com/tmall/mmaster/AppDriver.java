package com.tmall.mmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import gateway.GatewayServer;

/** Drives the app as a user would: the gateway stand-in, screens, waiting for the next screen. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the gateway stand-in with the sample data and points the app at it. */
    public static GatewayServer startGateway() throws IOException {
        GatewayServer server = GatewayServer.start(0, new File("stubs/gateway/sample-data.json"));
        System.setProperty("mtop.gateway", server.url());
        System.setProperty("mtop.data", new File("stubs/gateway/sample-data.json").getAbsolutePath());
        return server;
    }

    /** Starts SplashActivity and answers its permission question with "allow". */
    public static Activity startSplash() {
        return startSplash(null);
    }

    /** The same, launched by the given intent (e.g. a deep link's; null for the launcher's). */
    public static Activity startSplash(Intent intent) {
        Activity splash = Robolectric.buildActivity(
                com.tmall.mmaster.activity.SplashActivity.class, intent).setup().get();
        if (shadowOf(splash).getLastRequestedPermission() == null) {
            return splash; // allowed at an earlier start: the splash went on at once
        }
        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(splash).getNextStartedActivity(); // the permission question itself
        splash.onRequestPermissionsResult(
                shadowOf(splash).getLastRequestedPermission().requestCode, permissions, granted);
        return splash;
    }

    /** Runs the main looper (with the clock) until the activity starts another one. */
    public static Intent awaitNextActivity(Activity activity, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper (with the clock) for a while, letting background threads answer. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
