package com.tmall.mmaster.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.MyMsgActivity;
import com.tmall.mmaster.activity.VerifyTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The older web screen, opened as the local-service and message screens open it. */
@RunWith(RobolectricTestRunner.class)
public class TMCommonWebViewActivityTest {

    private static final String PAGE = "http://h5.shop.example/txp/tm/list.html";

    private ShadowConnectivityManager network;

    /** The host's networks, named by their type as a device names them (the loading view reads it). */
    @Before
    public void nameTheNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        network = shadowOf(cm);
        // Each network gets a type name set by reflection: "WIFI" for the wifi type, "MOBILE" for
        // every other.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    private static TMCommonWebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMCommonWebViewActivity.class);
        intent.putExtra("preWebViewTitle", "订单管理");
        intent.putExtra("url", url);
        return AppDriver.launch(TMCommonWebViewActivity.class, intent);
    }

    private static ShadowWebView page(TMCommonWebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.common_webview));
    }

    /** Opens the action bar's "more" menu and taps one of its items. */
    private static void naviMenu(TMCommonWebViewActivity activity, int item) {
        shadowOf(activity).clickMenuItem(R.id.menu_item_overflow);
        // The "more" menu opens as a popup window, so its items are found in that window's content
        // view.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(item).performClick();
    }

    @Test
    public void opensTheUrlUnderThePreviousPagesTitleThenThePagesOwn() {
        TMCommonWebViewActivity activity = open(PAGE);
        assertEquals(PAGE, page(activity).getLastLoadedUrl());
        // Until the page reports its own title, the title comes from the preWebViewTitle extra.
        assertEquals("订单管理", activity.getActionBar().getTitle().toString());
        WebView web = (WebView) activity.findViewById(R.id.common_webview);
        page(activity).getWebChromeClient().onReceivedTitle(web, "订单列表");
        assertEquals("订单列表", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void theModelReadsTheUrlParameters() {
        TMCommonWebViewActivity activity = open("h5.shop.example/cm/life/list.html?landscape=true&tmandroidhardware=1");
        assertEquals("http://h5.shop.example/cm/life/list.html?landscape=true&tmandroidhardware=1",
                page(activity).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);
    }

    @Test
    public void backGoesBackInThePage() {
        TMCommonWebViewActivity activity = open(PAGE);
        page(activity).pushEntryToHistory(PAGE);
        page(activity).pushEntryToHistory(PAGE + "?page=2");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(PAGE, ((WebView) activity.findViewById(R.id.common_webview)).getUrl());
    }

    @Test
    public void oneTapOnHomeLeavesTwoTapsOfferClose() throws Exception {
        TMCommonWebViewActivity activity = open(PAGE);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Two taps on home, then 700 ms: the screen stays open and a close item appears instead.
        AppDriver.run(700);
        assertFalse(activity.isFinishing());
        // The screen's menu is a private field, so it is read by reflection.
        Menu actionBar = ReflectionHelpers.getField(activity, "mMenu");
        assertTrue(actionBar.findItem(R.id.menu_item_close).isVisible());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppDriver.run(700);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNaviMenuRefreshesOpensMessagesAndGoesHome() {
        TMCommonWebViewActivity activity = open(PAGE);
        naviMenu(activity, R.id.menu_item_refresh);
        assertEquals(1, page(activity).getReloadInvocations());

        naviMenu(activity, R.id.menu_item_message);
        assertEquals(MyMsgActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening messages also finishes this screen.
        assertTrue(activity.isFinishing());

        // A fresh screen is opened because the first one has finished.
        activity = open(PAGE);
        naviMenu(activity, R.id.menu_item_home);
        assertEquals(VerifyTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheEmptyViewShowsAndRefreshSaysSo() {
        // With no networks and no active one, nothing is loaded and the empty view explains why.
        network.clearAllNetworks();
        network.setActiveNetworkInfo(null);
        TMCommonWebViewActivity activity = open(PAGE);
        assertEquals(null, page(activity).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.tm_webview_network_failed),
                ((TextView) activity.findViewById(R.id.tm_empty_view_description)).getText().toString());

        naviMenu(activity, R.id.menu_item_refresh);
        assertEquals(activity.getString(R.string.tm_webview_refresh_failed), ShadowToast.getTextOfLatestToast());
        // Offline, a single tap on home finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
