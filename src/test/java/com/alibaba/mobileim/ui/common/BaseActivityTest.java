package com.alibaba.mobileim.ui.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.utility.BitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The IM screens' base activity: closed by the clear broadcast, frees image caches when hidden. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void theClearBroadcastClosesTheScreen() {
        ImHostActivity screen = Robolectric.buildActivity(ImHostActivity.class).setup().get();
        LocalBroadcastManager.getInstance(screen.getApplicationContext())
                .sendBroadcast(new Intent(BaseActivity.ACTION_CLEAR_ACTIVITY));
        // The broadcast is delivered through the main looper; idling it runs the receiver before
        // the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheScreenReleasesTheImageCaches() {
        ActivityController<ImHostActivity> controller = Robolectric.buildActivity(ImHostActivity.class).setup();
        BitmapCache cache = BitmapCache.getInstance(2);
        cache.putBitmap("avatar", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Checked before leaving, so the null below shows a release and not a put that never took.
        assertNotNull(cache.getBitmap("avatar"));
        // Both pause and stop run before the lookup, so the release may happen at either step.
        controller.pause().stop();
        assertNull(cache.getBitmap("avatar"));
    }
}
