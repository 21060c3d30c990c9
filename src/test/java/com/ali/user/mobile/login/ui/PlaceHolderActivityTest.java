package com.ali.user.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ali.user.mobile.LoginSdkDriver;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.webview.WindVaneWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The login SDK's check page: it loads the page with the bridge callback, opens a WindVane page
 * when asked, and acts on that page's result (720: load the URL it gives, 721: close).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceHolderActivityTest {

    private static final String PAGE = "https://127.0.0.1/h5/check?scene=login";

    @Before
    public void setUp() {
        LoginSdkDriver.initLoginSdk();
    }

    @After
    public void tearDown() {
        LoginSdkDriver.reset();
    }

    private static PlaceHolderActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceHolderActivity.class);
        // "UrlKey" carries the URL the check page loads.
        intent.putExtra("UrlKey", PAGE);
        return Robolectric.buildActivity(PlaceHolderActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity page, int container) {
        // The container holds the page's WebView. The shadow must be read from the platform
        // WebView found inside it.
        return LoginSdkDriver.platformWebView(page.findViewById(container));
    }

    /** The page asks for a WindVane page; that page closes with the given marker URL. */
    private static void runWindVanePage(PlaceHolderActivity page, String closeUrl) {
        WebView web = webView(page, R.id.relativeLayout_webview);
        // The openwindvane marker makes the client take the load over (returns true) and start
        // WindVaneWebViewActivity for a result instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://127.0.0.1/h5/verify?aliusersdkwindvane=openwindvane"));
        // The recorded request is handed back to receiveResult below, so the result reaches the
        // right requester.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WindVaneWebViewActivity.class.getName(), request.intent.getComponent().getClassName());

        WindVaneWebViewActivity windVane = Robolectric.buildActivity(WindVaneWebViewActivity.class, request.intent)
                .setup().get();
        WebView inner = webView(windVane, R.id.relativeLayout_windvane);
        // The WindVane page loads the same URL that asked for it, marker included.
        assertEquals("https://127.0.0.1/h5/verify?aliusersdkwindvane=openwindvane", shadowOf(inner).getLastLoadedUrl());
        // The marker in closeUrl picks the result: closeW gives 720 and closeAll gives 721.
        shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, closeUrl);
        assertTrue(windVane.isFinishing());
        // Robolectric does not pass results between activities by itself. This delivers the
        // WindVane page's result to the check page.
        shadowOf(page).receiveResult(request.intent, shadowOf(windVane).getResultCode(),
                shadowOf(windVane).getResultIntent());
    }

    @Test
    public void theWindVanePagesResult720LoadsItsUrlHere() {
        PlaceHolderActivity page = open();
        assertEquals(PAGE + "&callback=https://www.alipay.com/webviewbridge",
                shadowOf(webView(page, R.id.relativeLayout_webview)).getLastLoadedUrl());

        runWindVanePage(page, "https://127.0.0.1/h5/next?aliusersdkwindvane=closeW");
        // On 720 the check page loads the URL the WindVane page closed on, unchanged, and stays
        // open.
        assertEquals("https://127.0.0.1/h5/next?aliusersdkwindvane=closeW",
                shadowOf(webView(page, R.id.relativeLayout_webview)).getLastLoadedUrl());
        assertFalse(page.isFinishing());
    }

    @Test
    public void theWindVanePagesResult721ClosesThisPage() {
        PlaceHolderActivity page = open();
        runWindVanePage(page, "https://127.0.0.1/h5/done?aliusersdkwindvane=closeAll");
        assertTrue(page.isFinishing());
    }

    @Test
    public void backCancelsTheCheck() {
        final List<String> notices = new ArrayList<String>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices.add(intent.getAction());
            }
        }, new IntentFilter("com.ali.user.sdk.webview.cancel"));
        PlaceHolderActivity page = open();
        // Sent as a key event, so the activity's onKeyDown is what handles back here.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // LocalBroadcastManager delivers through the main looper, so the receiver runs only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one cancel notice. A second would mean back was handled twice.
        assertEquals(1, notices.size());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }
}
