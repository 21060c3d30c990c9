package com.ali.user.mobile.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ali.user.mobile.LoginSdkDriver;
import com.ali.user.mobile.login.ui.UserAccountActivity;
import com.ali.user.mobile.login.ui.UserAccountActivityTest;
import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;
import com.tmall.mmaster.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import gateway.GatewayServer;

/**
 * The login stage notices: a finished login reaches the app's AliuserActionReceiver with its
 * result; a failed one is announced as such.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBizNotifierTest {

    private static final String ACTION = "com.ali.user.login.biz.NOTIFYLOGIN";

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        LoginSdkDriver.initLoginSdk();
    }

    @After
    public void tearDown() {
        server.stop();
        LoginSdkDriver.reset();
    }

    /** The notices broadcast to the app, as "step" or "step:loginRes data". */
    private static List<String> notices() {
        List<String> notices = new ArrayList<String>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (ACTION.equals(intent.getAction())) {
                UnifyLoginRes res = (UnifyLoginRes) intent.getSerializableExtra("loginRes");
                notices.add(intent.getStringExtra("currentStep") + (res == null ? "" : ":" + res.data));
            }
        }
        return notices;
    }

    @Test
    public void aFinishedLoginReachesTheAppsReceiver() throws Exception {
        UserAccountActivity page = UserAccountActivityTest.open("master_zhang");
        UserAccountActivityTest.signIn(page, "taobao123");
        assertEquals(1, notices().size());
        assertTrue(notices().get(0), notices().get(0).startsWith("postFinish:{"));
        boolean received = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AliuserActionReceiver")) {
            received |= item.msg.equals("onReceive| action : " + ACTION);
        }
        assertTrue(received);
    }

    @Test
    public void aFailedLoginIsAnnounced() throws Exception {
        UserAccountActivity page = UserAccountActivityTest.open("master_zhang");
        UserAccountActivityTest.signIn(page, "wrong");
        assertEquals("[failFinish]", notices().toString());
    }
}
