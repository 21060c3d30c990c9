package com.ali.user.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gateway.GatewayServer;

/** The login SDK's host screen: its account fragment signs in; back cancels the login. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {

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

    /** Opens the screen as the SDK does, with the account to sign in as. */
    public static UserAccountActivity open(String account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAccountActivity.class);
        // The account is pasted into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        intent.putExtra("key_loginParam", "{\"loginAccount\":\"" + account + "\"}");
        UserAccountActivity page = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        // Runs posted main-thread work so the account fragment added during setup is attached
        // before lookups.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Types the password and taps the login button of the account fragment. */
    public static void signIn(UserAccountActivity page, String password) throws Exception {
        ((AUPwdInputBox) page.findViewById(R.id.userPasswordInput)).getEtContent().setText(password);
        page.findViewById(R.id.loginButton).performClick();
        // Allows 500 ms for the sign-in round trip to the gateway.
        AppDriver.run(500);
    }

    @Test
    public void theAccountFragmentSignsInWithTheAccountPassedIn() throws Exception {
        UserAccountActivity page = open("master_zhang");
        // The account fragment is looked up by the tag "aliuser_account_login"; renaming the tag
        // breaks this lookup.
        Fragment fragment = page.getSupportFragmentManager().findFragmentByTag("aliuser_account_login");
        assertTrue(fragment instanceof AccountFragment);
        // The account field is pre-filled from loginAccount in key_loginParam.
        assertEquals("master_zhang", ((AUAutoCompleteTextView) page.findViewById(R.id.userAccountInput))
                .getInputView().getText().toString());

        signIn(page, "taobao123");
        assertTrue(Login.checkSessionValid());
        // The signed-in nick is the account passed in, not typed on the page.
        assertEquals("master_zhang", Login.getNick());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backCancelsTheLoginAndCloses() {
        final List<String> notices = new ArrayList<String>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices.add(intent.getAction());
            }
        }, new IntentFilter("com.ali.user.sdk.login.CANCEL"));
        UserAccountActivity page = open("master_zhang");
        page.onBackPressed();
        // Local broadcasts are delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notices.size());
        assertTrue(page.isFinishing());
    }
}
