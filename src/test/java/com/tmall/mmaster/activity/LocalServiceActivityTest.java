package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.webview.TMCommonWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local services: the service and order pages, and leaving the Taobao account. */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceActivityTest {

    /**
     * Takes the next start off the queue, so each click must open exactly one page.
     */
    private static String title(LocalServiceActivity screen) {
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(TMCommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page title travels in the "preWebViewTitle" extra.
        return page.getStringExtra("preWebViewTitle");
    }

    @Test
    public void opensEachServicePageAndLogsOut() {
        LocalServiceActivity screen = AppDriver.launch(LocalServiceActivity.class, new Intent());
        screen.findViewById(R.id.publish_service_layout).performClick();
        assertEquals("发布服务", title(screen));
        screen.findViewById(R.id.manage_service_layout).performClick();
        assertEquals("管理服务", title(screen));
        screen.findViewById(R.id.mange_order_layout).performClick();
        assertEquals("订单管理", title(screen));

        // Leaving the account opens VerifyTabActivity.
        screen.logoutTaobao(null);
        assertEquals(VerifyTabActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
