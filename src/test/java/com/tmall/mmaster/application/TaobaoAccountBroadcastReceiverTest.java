package com.tmall.mmaster.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.taobao.agoo.TaobaoRegister;
import com.taobao.login4android.Login;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.activity.TaobaoLoginActivityTest;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.login.WangXinLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import gateway.GatewayServer;

/** The login broadcasts as the manifest's receivers take them: push alias and IM sign-in. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoAccountBroadcastReceiverTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // Clears the cached session user and the IM login so an earlier test's sign-in doesn't
        // show through.
        SessionManager2.cachedUser = null;
        WangXinLogin.logout();
        server = AppDriver.startGateway();
    }

    @After
    public void tearDown() {
        server.stop();
        Login.logout();
        SessionManager2.cachedUser = null;
    }

    /**
     * Reads a private static field by reflection, since the asserts check state these classes
     * don't expose.
     */
    private static Object field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void logoutUndoesWhatTheAccountLoginDid() throws Exception {
        TaobaoLoginActivityTest.signInAsBoundAccount();
        assertEquals("2200000001", field(TaobaoRegister.class, "alias"));
        assertEquals(true, field(WangXinLogin.class, "loggedIn"));

        // Logout is taken by broadcast receivers. The 300 ms run lets them clear the push alias
        // and the IM login before the checks.
        Login.logout();
        AppDriver.run(300);
        assertNull(field(TaobaoRegister.class, "alias"));
        assertEquals(false, field(WangXinLogin.class, "loggedIn"));
        assertFalse(Login.checkSessionValid());
    }
}
