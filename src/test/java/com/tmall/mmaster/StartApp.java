package com.tmall.mmaster;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import gateway.GatewayServer;

/**
 * The start runner (not a test; run by name): starts the gateway stand-in with the sample data,
 * launches the launcher activity and follows the screens it opens, then writes a PNG of the
 * screen it reaches to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GatewayServer server = AppDriver.startGateway();
        try {
            Activity screen = AppDriver.startSplash();
            Intent next;
            // Follows each screen that is started, until one starts nothing for 10 s; that last
            // one is captured.
            while ((next = AppDriver.awaitNextActivity(screen, 10000)) != null) {
                System.out.println("[start] opens " + next.getComponent().getClassName());
                // Robolectric only records a start, so the named activity is built here with the
                // intent it was started by.
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                // Lets the new screen's background calls answer before waiting for its next start.
                AppDriver.run(500);
            }
            File png = new File("target/screen.png");
            AppDriver.screenshot(screen, png);
            System.out.println("[start] " + screen.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        } finally {
            // Stops the server even when a screen fails.
            server.stop();
        }
    }
}
