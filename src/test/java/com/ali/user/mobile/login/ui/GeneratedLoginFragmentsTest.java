package com.ali.user.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ali.user.mobile.LoginSdkDriver;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;
import com.taobao.login4android.Login;
import com.tmall.mmaster.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gateway.GatewayServer;

/** The generated login fragments, on the SDK's login screen: each page signs in. */
@RunWith(RobolectricTestRunner.class)
public class GeneratedLoginFragmentsTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own gateway and stops it in tearDown, so sign-ins always hit a
        // server started for that test.
        server = AppDriver.startGateway();
        LoginSdkDriver.initLoginSdk();
    }

    @After
    public void tearDown() {
        server.stop();
        // Undoes initLoginSdk from setUp, so each test starts from a fresh SDK.
        LoginSdkDriver.reset();
    }

    /** Shows the fragment on a new login screen; returns the screen. */
    private static UserLoginActivity_ show(Fragment fragment) throws Exception {
        UserLoginActivity_ screen = Robolectric.setupActivity(UserLoginActivity_.class);
        // commitNow runs the transaction at once, so the fragment's views exist before signIn
        // looks them up. A plain commit would leave it pending.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.loginContainer, fragment).commitNow();
        // Gives the new screen 300 ms to settle before the test types into it.
        AppDriver.run(300);
        return screen;
    }

    private static void signIn(UserLoginActivity_ screen, String account, String password) throws Exception {
        ((AUAutoCompleteTextView) screen.findViewById(R.id.userAccountInput)).getInputView().setText(account);
        ((AUPwdInputBox) screen.findViewById(R.id.userPasswordInput)).getEtContent().setText(password);
        screen.findViewById(R.id.loginButton).performClick();
        // Allows 500 ms for the sign-in round trip to the gateway before the callers check the
        // session.
        AppDriver.run(500);
    }

    @Test
    public void theTaobaoPageSignsIn() throws Exception {
        UserLoginActivity_ screen = show(TaobaoUserLoginFragment_.builder().build());
        signIn(screen, "master_zhang", "taobao123");
        assertTrue(Login.checkSessionValid());
        // A successful sign-in also finishes the login screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAlipayPageSignsInAndListsTheAccountNextTime() throws Exception {
        UserLoginActivity_ screen = show(AlipayUserLoginFragment_.builder().build());
        // Before any sign-in there is no stored account to switch to, so the arrow is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.accountSwithArrow).getVisibility());
        signIn(screen, "master_zhang", "taobao123");
        assertTrue(Login.checkSessionValid());

        UserLoginActivity_ next = show(AlipayUserLoginFragment_.builder().build());
        // Runs posted main-thread work so the arrow's visibility reflects the account stored by
        // the sign-in above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, next.findViewById(R.id.accountSwithArrow).getVisibility());
    }
}
