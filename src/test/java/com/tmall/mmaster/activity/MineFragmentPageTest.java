package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gateway.GatewayServer;

/** The "mine" tab: the stored worker, the entries it opens, logout. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentPageTest {

    private GatewayServer server;
    private MainTabActivity main;
    private View page;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        AppDriver.logIn("token-" + AppDriver.WORKER);
        main = MainTabDriver.start().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The fragment is only added once the looper runs; before that it cannot be found by tag
        // and has no view.
        AppDriver.run(200);
        page = main.getSupportFragmentManager().findFragmentByTag("我的").getView();
    }

    @After
    public void tearDown() {
        server.stop();
        AppDriver.logOut();
    }

    /**
     * Taps an entry and takes the activity it started. Each call uses that intent up, and it gives
     * null if the tap started none.
     */
    private Intent tap(int id) {
        page.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void thePageShowsTheStoredWorkerAndItsEntriesOpenTheirScreens() {
        // Shown as name, then the mobile number in brackets.
        assertEquals("张师傅 (13800000000)", ((TextView) page.findViewById(R.id.user_name)).getText().toString());
        assertEquals(ModUserActivity.class.getName(), tap(R.id.set_user_model).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), tap(R.id.set_user_about_model).getComponent().getClassName());
        Intent help = tap(R.id.set_user_help_model);
        assertEquals(MWebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("帮助手册", help.getStringExtra("title"));
        Intent feedback = tap(R.id.set_user_feed_model);
        assertEquals(MWebActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("意见反馈", feedback.getStringExtra("title"));
        // the debug menu is not offered in the online environment
        assertEquals(View.GONE, page.findViewById(R.id.set_debug_model).getVisibility());
    }

    @Test
    public void logoutForgetsTheWorkerAndOpensTheLoginScreen() {
        page.findViewById(R.id.logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出登录吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button leaves on the main looper before checking its results.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // After logout the stored token is the empty string, not null.
        assertEquals("", SessionManager2.loadUserData(RuntimeEnvironment.getApplication()).getAccessToken());
    }
}
