package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.taobao.agoo.TaobaoBaseIntentService;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.TaobaoIntentService;
import com.tmall.mmaster.application.AppState;
import com.tmall.mmaster.service.MMasterDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gateway.GatewayServer;

/** The older splash: push registration, the config's upgrade offer, then the next screen. */
@RunWith(RobolectricTestRunner.class)
public class MSplashActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        // The flag is static and outlives a test, so it is cleared here; otherwise the check that
        // the launch set it could pass on an earlier test's value.
        AppState.initialized = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Pops started services until one of the given class turns up. Services it skips are used up,
     * and it gives null when none matches.
     */
    private static Intent nextService(String className) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !className.equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void registersForPushAndTakesAStoredUserToTheVerifyPage() throws Exception {
        UserInfoActivityTest.storeUser(13800000000L);
        Activity splash = AppDriver.launch(MSplashActivity.class, new Intent());
        Intent registered = nextService(TaobaoIntentService.class.getName());
        assertEquals(TaobaoBaseIntentService.COMMAND_REGISTERED,
                registered.getStringExtra(TaobaoBaseIntentService.EXTRA_COMMAND));
        assertTrue(AppState.initialized);

        Intent next = AppDriver.awaitNextActivity(splash, 10000);
        assertEquals(VerifyTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNewerVersionIsDownloadedWhenTheUserAgrees() throws Exception {
        // The gateway thread reads this state, so it is changed under the same lock.
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("config").path("msf")).put("updateAvailable", true);
        }
        Activity splash = AppDriver.launch(MSplashActivity.class, new Intent());
        AlertDialog offer = null;
        // Polls for the upgrade offer: at most 100 rounds of 100 ms, about 10 s of looper time.
        for (int i = 0; i < 100 && offer == null; i++) {
            AppDriver.run(100);
            offer = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("发现新版本，是否立即更新？", shadowOf(offer).getMessage().toString());
        // Nothing may be opened before the user answers the offer.
        assertNull(shadowOf(splash).getNextStartedActivity());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = AppDriver.awaitNextActivity(splash, 5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Intent download = nextService(MMasterDownloadService.class.getName());
        assertEquals(server.url() + "/download/app.apk", download.getStringExtra("url"));
        // The default is 0, so a 1 can only come from the intent.
        assertEquals(1, download.getIntExtra("downloadType", 0));
    }
}
