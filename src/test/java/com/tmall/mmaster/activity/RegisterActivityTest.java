package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.taobao.login4android.Login;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/** Registering a new number, reached from LoginActivity as the app routes an unknown number. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String MOBILE = "13912345678";

    private GatewayServer server;
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        // Clears the cached user so an earlier test's session is not read as this one's.
        SessionManager2.cachedUser = null;
        server = AppDriver.startGateway();
        LoginActivity login = LoginActivityTest.openLoginScreen(R.id.login_mobile_btn);
        // Signing in with a code for a number the server does not know leads to registration; that
        // intent opens it.
        Intent next = LoginActivityTest.logIn(login, LoginActivityTest.requestCode(login, server, MOBILE));
        register = AppDriver.launch(RegisterActivity.class, next);
        // Takes the permission request off the queue so later checks see only what registration
        // starts.
        shadowOf(register).getNextStartedActivity(); // its request for the location permissions
    }

    @After
    public void tearDown() {
        server.stop();
        Login.logout();
        SessionManager2.cachedUser = null;
    }

    private void registerAs(String name, String company) {
        ((EditText) register.findViewById(R.id.et_name)).setText(name);
        ((EditText) register.findViewById(R.id.et_comp)).setText(company);
        register.registerDone(null);
    }

    /**
     * Returns a copy taken under the state lock, so asserts do not race the gateway; null when no
     * user has MOBILE.
     */
    private JsonNode worker() {
        synchronized (server.state()) {
            for (JsonNode user : server.state().path("users")) {
                if (MOBILE.equals(user.path("mobile").asText())) {
                    return user.deepCopy();
                }
            }
        }
        return null;
    }

    @Test
    public void registeringAddsTheWorkerAndOpensTheMainScreen() throws Exception {
        registerAs("王师傅", "王记安装");
        Intent next = AppDriver.awaitNextActivity(register, 10000);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        JsonNode worker = worker();
        assertEquals("王师傅", worker.path("name").asText());
        assertEquals("王记安装", worker.path("companyName").asText());
        // The token the app keeps must be the one the server issued to the new worker.
        assertEquals(worker.path("accessToken").asText(), SessionManager2.loadUserData(register).getAccessToken());
        assertEquals(MOBILE, SessionManager2.loadUserData(register).getMobile());
    }

    @Test
    public void anEmptyNameIsRefusedOnTheScreen() throws Exception {
        // A name of spaces only counts as empty.
        registerAs(" ", "王记安装");
        // Runs the looper 300 ms so the toast is shown.
        AppDriver.run(300);
        assertEquals("请输入姓名。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(worker());
    }

    @Test
    public void aCodeTheServerNoLongerHoldsShowsItsMessage() throws Exception {
        // Removing the number's code makes the server refuse the registration.
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("smsCodes")).remove(MOBILE);
        }
        // An empty company is not refused on the screen, so the request reaches the server.
        registerAs("王师傅", "");
        assertEquals("验证码错误，请重新输入", shadowOf(LoginActivityTest.awaitAlert()).getMessage().toString());
        assertFalse(register.isFinishing());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(worker());
    }
}
