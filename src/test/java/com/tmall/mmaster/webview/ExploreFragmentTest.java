package com.tmall.mmaster.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.MainTabActivity;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import gateway.GatewayServer;

/** The "discover" tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    private GatewayServer server;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        MsfUserDTO user = new MsfUserDTO();
        user.setAccessToken("token-13800000000");
        user.setMobile("13800000000");
        // The session is saved before launch, so the main screen starts with this user logged in.
        SessionManager2.saveUserData(user, RuntimeEnvironment.getApplication());
        main = AppDriver.launch(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View openTab() throws Exception {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Lets the tab switch complete; before that the fragment or its view may not exist.
        AppDriver.run(200);
        return main.getSupportFragmentManager().findFragmentByTag("发现").getView();
    }

    @Test
    public void theTabShowsItsPageAndGoesBackWithinIt() throws Exception {
        View tab = openTab();
        assertEquals("发现", ((TextView) tab.findViewById(R.id.user_page_title)).getText().toString());
        WebView web = (WebView) tab.findViewById(R.id.webview);
        ShadowWebView host = shadowOf(web);
        assertEquals("https://pages.store.example/act/discover", host.getLastLoadedUrl());

        // Two history entries make going back possible. onPageFinished is called by hand so the
        // fragment rechecks whether to show its back button.
        host.pushEntryToHistory("https://pages.store.example/act/discover");
        host.pushEntryToHistory("https://pages.store.example/act/discover/item");
        host.getWebViewClient().onPageFinished(web, web.getUrl());
        View back = tab.findViewById(R.id.personal_back_btn);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals("https://pages.store.example/act/discover", web.getUrl());

        host.pushEntryToHistory("https://pages.store.example/act/discover/item");
        // The main screen passes the back key to this tab's web view. Two goBack calls in all: one
        // from the button, one from the key.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, host.getGoBackInvocations());
    }

    @Test
    public void offlineTheTabSaysTheNetworkIsDown() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        openTab();
        assertEquals(main.getString(R.string.message_network_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
