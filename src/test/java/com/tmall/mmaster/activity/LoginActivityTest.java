package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.taobao.login4android.Login;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/** Phone and SMS code login on LoginActivity, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // The session's memory cache outlives the application between tests. Clearing it makes the
        // splash find no user and lead to login.
        SessionManager2.cachedUser = null;
        server = AppDriver.startGateway();
    }

    @After
    public void tearDown() {
        server.stop();
        // Ends the login4android session too, so the next test starts logged out.
        Login.logout();
        SessionManager2.cachedUser = null;
    }

    /** Starts the app with no stored user and picks phone login on the chooser it shows. */
    static LoginActivity openLoginScreen(int choice) throws Exception {
        Activity splash = AppDriver.startSplash();
        Intent next = AppDriver.awaitNextActivity(splash, 10000);
        // Destroyed first, so the splash's login receivers cannot answer this test's logins as
        // well.
        destroyFinished(splash);
        // Launched with the intent the splash started, as Android would.
        LoginActivity login = AppDriver.launch(LoginActivity.class, next);
        // The login screen opens with a chooser dialog; choice is the id of the button to press.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return login;
    }

    /**
     * Destroys an activity that finished, as Android does; Robolectric leaves it alive, with the
     * login receivers it registered.
     */
    static void destroyFinished(Activity activity) {
        // Only for an activity that finished itself.
        assertTrue(activity.isFinishing());
        Instrumentation instrumentation = new Instrumentation();
        // Pause, stop and destroy, in the order Android calls them.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    /** Types the number, taps "get code" and returns the code the server sent by SMS. */
    static String requestCode(LoginActivity login, GatewayServer server, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        Button send = (Button) login.findViewById(R.id.verification_code);
        send.performClick();
        // The button is disabled once the request is answered and the countdown starts. The wait
        // is up to 50 rounds (about 5 s), and the loop ends early once the button is disabled.
        for (int i = 0; i < 50 && send.isEnabled(); i++) {
            AppDriver.run(100);
        }
        synchronized (server.state()) {
            // asText(null) returns null when no code was sent to this number.
            return server.state().path("smsCodes").path(mobile).asText(null);
        }
    }

    static Intent logIn(LoginActivity login, String code) throws Exception {
        ((EditText) login.findViewById(R.id.password)).setText(code);
        login.findViewById(R.id.login).performClick();
        // Null if no screen opens within 10 s.
        return AppDriver.awaitNextActivity(login, 10000);
    }

    /** Runs the main looper until an alert shows (a background call answered with an error). */
    static AlertDialog awaitAlert() throws Exception {
        // The result of await is not checked; a null dialog after about 15 s fails in the caller.
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aCodeIsSentAndTheButtonCountsDown() throws Exception {
        LoginActivity login = openLoginScreen(R.id.login_mobile_btn);
        String code = requestCode(login, server, "13800000000");
        // A four-digit code; the code is the assertion message, so a failure shows it.
        assertTrue(code, code.matches("\\d{4}"));
        Button send = (Button) login.findViewById(R.id.verification_code);
        assertFalse(send.isEnabled());
        // The button shows the countdown while disabled.
        assertTrue(send.getText().toString().endsWith("s后重新获取"));
    }

    @Test
    public void theRightCodeLogsInAndTheWorkerStaysInUntilLogout() throws Exception {
        LoginActivity login = openLoginScreen(R.id.login_mobile_btn);
        Intent next = logIn(login, requestCode(login, server, "13800000000"));
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        MsfUserDTO user = SessionManager2.loadUserData(login);
        assertEquals("token-13800000000", user.getAccessToken());
        assertEquals("张师傅", user.getName());
        assertEquals("jc_install,menDian", user.getBizTypes());

        // A second start with the stored user goes straight to the main screen.
        next = AppDriver.awaitNextActivity(AppDriver.startSplash(), 10000);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        // With the stored user cleared, the next start goes to login again.
        SessionManager2.clearUserData(RuntimeEnvironment.getApplication());
        next = AppDriver.awaitNextActivity(AppDriver.startSplash(), 10000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() throws Exception {
        LoginActivity login = openLoginScreen(R.id.login_mobile_btn);
        String code = requestCode(login, server, "13800000000");
        ((EditText) login.findViewById(R.id.password)).setText(code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.login).performClick();
        assertEquals("验证码错误，请重新输入", shadowOf(awaitAlert()).getMessage().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anUnknownNumberGoesOnToRegister() throws Exception {
        LoginActivity login = openLoginScreen(R.id.login_mobile_btn);
        String code = requestCode(login, server, "13912345678");
        Intent next = logIn(login, code);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The number arrives as a long extra, and the code is passed on with it.
        assertEquals(13912345678L, next.getLongExtra("mobile", 0));
        assertEquals(code, next.getStringExtra("identifyCode"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedOnTheScreen() throws Exception {
        Activity login = openLoginScreen(R.id.login_mobile_btn);
        EditText mobile = (EditText) login.findViewById(R.id.username);
        mobile.setText("");
        login.findViewById(R.id.verification_code).performClick();
        // The toast is shown through the main looper.
        AppDriver.run(100);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        mobile.setText("13800000000");
        EditText code = (EditText) login.findViewById(R.id.password);
        code.setText("1");
        code.setText("");
        login.findViewById(R.id.login).performClick();
        AppDriver.run(300);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        synchronized (server.state()) {
            // No code was recorded for any number, so the empty number never reached the server.
            assertTrue(server.state().path("smsCodes").isMissingNode());
        }
    }
}
