package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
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

import gateway.GatewayServer;

/**
 * Signing in with a Taobao account: LoginActivity opens TaobaoLoginActivity, whose fragment signs
 * in; the login broadcast brings LoginActivity to bind the account on the gateway stand-in. Also
 * the silent login with the kept session at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class TaobaoLoginActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // Clears the cached user so an earlier test's session is not read as this one's.
        SessionManager2.cachedUser = null;
        server = AppDriver.startGateway();
    }

    @After
    public void tearDown() {
        server.stop();
        Login.logout();
        SessionManager2.cachedUser = null;
    }

    /** The app's way in by account: LoginActivity's chooser, then the account login screen. */
    static TaobaoLoginActivity openAccountLogin(LoginActivity login) {
        // LoginActivity's chooser starts the account login screen; this takes that intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TaobaoLoginActivity.class.getName(), next.getComponent().getClassName());
        return AppDriver.launch(TaobaoLoginActivity.class, next);
    }

    static void signIn(TaobaoLoginActivity page, String account, String password) throws Exception {
        ((AUAutoCompleteTextView) page.findViewById(R.id.userAccountInput)).getInputView().setText(account);
        ((AUPwdInputBox) page.findViewById(R.id.userPasswordInput)).getEtContent().setText(password);
        page.findViewById(R.id.loginButton).performClick();
        // Runs the looper 500 ms so the fragment's sign-in and the login broadcast go through.
        AppDriver.run(500);
    }

    /** Signs in with the sample data's account bound to a worker; returns where the app goes. */
    public static Intent signInAsBoundAccount() throws Exception {
        LoginActivity login = LoginActivityTest.openLoginScreen(R.id.login_taobao_btn);
        TaobaoLoginActivity page = openAccountLogin(login);
        signIn(page, "master_zhang", "taobao123");
        // LoginActivity, not the account page, starts the next screen once the account is bound.
        Intent next = AppDriver.awaitNextActivity(login, 10000);
        LoginActivityTest.destroyFinished(page);
        LoginActivityTest.destroyFinished(login);
        return next;
    }

    @Test
    public void anAccountLoginBindsTheWorkerAndOpensTheCarPages() throws Exception {
        Intent next = signInAsBoundAccount();
        assertEquals(CarWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("master_zhang", Login.getNick());
        MsfUserDTO user = SessionManager2.loadUserData(org.robolectric.RuntimeEnvironment.getApplication());
        assertTrue(user.isTaobaoLogin());
        // The app keeps the bound worker's token, not one for the Taobao account.
        assertEquals("token-13800000000", user.getAccessToken());
    }

    @Test
    public void anAccountTypedOverTheRememberedOneIsTheOneSignedIn() throws Exception {
        signInAsBoundAccount();
        // Logs out of both the app and the login SDK, leaving only the remembered account.
        AppDriver.logOut();
        Login.logout();
        // the next start: the login screen goes on to the account login chosen before
        Activity splash = AppDriver.startSplash();
        LoginActivity login = AppDriver.launch(LoginActivity.class, AppDriver.awaitNextActivity(splash, 10000));
        LoginActivityTest.destroyFinished(splash);
        TaobaoLoginActivity page = openAccountLogin(login);
        AUAutoCompleteTextView account = (AUAutoCompleteTextView) page.findViewById(R.id.userAccountInput);
        // The remembered account shows masked: its first and last letters with *** between.
        assertTrue(AppDriver.await(() -> "m***g".equals(account.getInputView().getText().toString())));
        // Another account typed over the remembered one is the one signed in, so the server's
        // unbound answer comes back.
        signIn(page, "guest_li", "taobao456");
        assertEquals("该淘宝账号未绑定服务商，请联系服务商开通",
                shadowOf(LoginActivityTest.awaitAlert()).getMessage().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
        LoginActivity login = LoginActivityTest.openLoginScreen(R.id.login_taobao_btn);
        TaobaoLoginActivity page = openAccountLogin(login);
        signIn(page, "master_zhang", "wrong");
        assertEquals("账户名或登录密码不正确", shadowOf(LoginActivityTest.awaitAlert()).getMessage().toString());
        assertFalse(page.isFinishing());
        // A refused password leaves no SDK session.
        assertFalse(Login.checkSessionValid());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anAccountBoundToNoWorkerIsSignedOutWithTheServersMessage() throws Exception {
        LoginActivity login = LoginActivityTest.openLoginScreen(R.id.login_taobao_btn);
        signIn(openAccountLogin(login), "guest_li", "taobao456");
        assertEquals("该淘宝账号未绑定服务商，请联系服务商开通",
                shadowOf(LoginActivityTest.awaitAlert()).getMessage().toString());
        // An unbound account is signed out of the SDK, and the stored user is not marked as a
        // Taobao login.
        assertFalse(Login.checkSessionValid());
        assertFalse(SessionManager2.loadUserData(login).isTaobaoLogin());
    }

    @Test
    public void theKeptSessionLogsInSilentlyAtTheNextStart() throws Exception {
        signInAsBoundAccount();
        // No sign-in step here: the kept SDK session alone reaches the car pages.
        Intent next = AppDriver.awaitNextActivity(AppDriver.startSplash(), 10000);
        assertEquals(CarWebActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerNoLongerBindsEndsAtTheNextStart() throws Exception {
        signInAsBoundAccount();
        // Unbinding every worker on the server makes the silent login at the next start fail.
        synchronized (server.state()) {
            for (JsonNode user : server.state().path("users")) {
                ((ObjectNode) user).remove("taobaoId");
            }
        }
        Intent next = AppDriver.awaitNextActivity(AppDriver.startSplash(), 10000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // That failed silent login also ends the SDK session.
        assertFalse(Login.checkSessionValid());
    }
}
