package com.tmall.mmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

/** Drives the app as a user would: the gateway stand-in, screens, waiting for the next screen. */
public final class AppDriver {

    /** The sample data's worker. */
    public static final String WORKER = "13800000000";

    /**
     * Static helpers only; never instantiated.
     */
    private AppDriver() {
    }

    /** Starts the gateway stand-in with the sample data and points the app at it. */
    public static GatewayServer startGateway() throws IOException {
        GatewayServer server = GatewayServer.start(0, new File("stubs/gateway/sample-data.json"));
        // The app takes the gateway's address from this property, so it must be set before any
        // screen starts.
        System.setProperty("mtop.gateway", server.url());
        return server;
    }

    /** Stores the sample worker with this token, as the login screen stores a logged-in user. */
    public static void logIn(String token) {
        MsfUserDTO user = new MsfUserDTO();
        user.setMobile(WORKER);
        user.setName("张师傅");
        user.setAccessToken(token);
        SessionManager2.saveUserData(user, RuntimeEnvironment.getApplication());
    }

    /** Logs out again: the session store's memory cache outlives the test's application. */
    public static void logOut() {
        SessionManager2.clearUserData(RuntimeEnvironment.getApplication());
    }

    /** Starts SplashActivity and answers its permission question with "allow". */
    public static Activity startSplash() {
        return startSplash(null);
    }

    /** The same, launched by the given intent (e.g. a deep link's; null for the launcher's). */
    public static Activity startSplash(Intent intent) {
        Activity splash = Robolectric.buildActivity(
                com.tmall.mmaster.activity.SplashActivity.class, intent).setup().get();
        // A null request means the splash asked for nothing this time.
        if (shadowOf(splash).getLastRequestedPermission() == null) {
            return splash; // allowed at an earlier start: the splash went on at once
        }
        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Granted in the package manager as well, so later permission checks agree with the result
        // passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Draining this start means awaitNextActivity returns the screen the splash opens next,
        // not the permission question.
        shadowOf(splash).getNextStartedActivity(); // the permission question itself
        splash.onRequestPermissionsResult(
                shadowOf(splash).getLastRequestedPermission().requestCode, permissions, granted);
        return splash;
    }

    /** Runs the main looper (with the clock) until the activity starts another one. */
    public static Intent awaitNextActivity(Activity activity, long timeoutMillis) throws InterruptedException {
        // The deadline is on the wall clock because idleFor advances only the looper's clock, and
        // background threads need real time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper's clock 100 ms so delayed posts such as countdowns fire.
            // The sleep gives real threads time to post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        // Null means nothing started within the timeout; StartApp's loop ends on it.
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

    /** Runs the main looper (as run does) until done, for at most about 15 s; tells if it is done. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // 150 rounds of run(100) is at least 15 s of real time. The condition is checked before
        // each round, so one that already holds costs nothing.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            run(100);
        }
        // Checked once more so the answer reflects the state after the last round.
        return done.getAsBoolean();
    }

    /** A copy of the item of the server's list (e.g. "tasks") whose key has this value. */
    public static ObjectNode find(GatewayServer server, String list, String key, Object value) {
        // Reads under the state's monitor, the same lock the tests take. A deep copy is returned
        // so the caller sees no later changes.
        synchronized (server.state()) {
            for (JsonNode item : server.state().path(list)) {
                // Compared as text, so a numeric value matches a JSON string with the same digits
                // and the other way round.
                if (item.path(key).asText().equals(String.valueOf(value))) {
                    return (ObjectNode) item.deepCopy();
                }
            }
        }
        // Fails the test instead of returning null.
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String message(AlertDialog dialog) {
        // String.valueOf yields "null" for a dialog without a message instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and makes the window visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A fixed size makes runs comparable. measure and layout must come before draw, or the
        // views are drawn at zero size.
        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file needs a parent directory in its path; getParentFile is null for a bare name.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
