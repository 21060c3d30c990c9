package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.taobao.login4android.Login;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.device.session.SessionManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        SessionManager2.clearUserData(RuntimeEnvironment.getApplication());
        server = AppDriver.startGateway();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withNoStoredUserTheStartReachesTheLoginScreen() throws Exception {
        Activity splash = AppDriver.startSplash();
        Intent next = AppDriver.awaitNextActivity(splash, 10000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLinkWithAQueryButNoHostStillReachesTheLoginScreen() throws Exception {
        Activity splash = AppDriver.startSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("mmaster:/x?a=1")));
        Intent next = AppDriver.awaitNextActivity(splash, 10000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTaobaoSessionTheServiceRefusesOpensTheLoginScreenOnce() throws Exception {
        // the start sets the login SDK up; then guest_li, bound to no worker, signs in to Taobao
        Activity first = AppDriver.startSplash();
        AppDriver.awaitNextActivity(first, 10000);
        LoginActivityTest.destroyFinished(first);
        Login.onLoginSuccess("2200000002", "guest_li", "sid-2", "ecode-2");
        Activity splash = AppDriver.startSplash();
        List<String> opened = new ArrayList<>();
        for (Intent next = AppDriver.awaitNextActivity(splash, 10000); next != null;
                next = AppDriver.awaitNextActivity(splash, 2000)) {
            opened.add(next.getComponent().getClassName());
        }
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), opened);
        assertFalse(Login.checkSessionValid());
    }

    @Test
    public void aConfigNamingANewerVersionAsksTheUser() throws Exception {
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("config").path("msf")).put("updateAvailable", true);
        }
        Activity splash = AppDriver.startSplash();
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            AppDriver.run(100);
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本，是否立即更新？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals(null, org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
    }
}
