package com.ali.user.mobile.register.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ali.user.mobile.LoginSdkDriver;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;
import com.taobao.login4android.Login;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.activity.TaobaoLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/**
 * The register flow from the login screen's link: the number, the SMS code, the password, then
 * signing in with the new account; the password step's own checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AliUserRegisterSetLoginPasswordTest {

    private GatewayServer server;
    /**
     * Every test must assign smsStep, or tearDown throws NullPointerException.
     */
    private ActivityController<AliUserRegisterSMSActivity> smsStep;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        LoginSdkDriver.initLoginSdk();
    }

    @After
    public void tearDown() {
        smsStep.pause().stop().destroy();
        server.stop();
        LoginSdkDriver.reset();
    }

    /** Goes through the SMS step and opens the password step it leads to. */
    private AliUserRegisterSetLoginPassword openAfterSmsStep() throws Exception {
        // This path uses the SMS test's fixed TOKEN, so sentCode finds the code under it.
        smsStep = AliUserRegisterSMSActivityTest.open("13912345678");
        Intent next = AliUserRegisterSMSActivityTest.enterCode(smsStep.get(),
                AliUserRegisterSMSActivityTest.sentCode(server));
        // Built from the intent the SMS step started, so the password step gets the token and
        // "mobileno".
        return Robolectric.buildActivity(AliUserRegisterSetLoginPassword.class, next).setup().get();
    }

    private static Intent setPassword(AliUserRegisterSetLoginPassword page, String password) throws Exception {
        ((AUInputBox) page.findViewById(R.id.payPasswordInput)).getEtContent().setText(password);
        page.findViewById(R.id.comfirmSetting).performClick();
        // Returns null when no screen opens within 3000 ms.
        return AppDriver.awaitNextActivity(page, 3000);
    }

    @Test
    public void theLoginScreensRegisterLinkLeadsToSigningInWithTheNewAccount() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // undeclared screens fail
        AliUserLogin.setLoginAppreanceExtions(null); // the login SDK's own page, with its register link
        TaobaoLoginActivity login = AppDriver.launch(TaobaoLoginActivity.class, new Intent());
        login.findViewById(R.id.registNewUser).performClick();
        // The entry screen is launched with the intent the register link started.
        AliUserRegisterActivity entry = AppDriver.launch(AliUserRegisterActivity.class,
                shadowOf(login).getNextStartedActivity());
        // Next stays off until a number is entered.
        assertFalse(entry.findViewById(R.id.nextStep).isEnabled());
        ((EditText) entry.findViewById(R.id.registerMobileInput)).setText("13912345678");
        entry.findViewById(R.id.nextStep).performClick();
        Intent toSms = shadowOf(entry).getNextStartedActivity();
        // This intent carries a token issued through the entry screen, not TOKEN. The code is
        // therefore looked up by that token below.
        smsStep = Robolectric.buildActivity(AliUserRegisterSMSActivity.class, toSms).setup();
        // Allows 500 ms for the code sent on opening to reach the gateway.
        AppDriver.run(500);
        String code;
        // Uses the same lock as AliUserRegisterSMSActivityTest.sentCode.
        synchronized (server.state()) {
            code = server.state().path("registerSessions").path(toSms.getStringExtra("token")).path("code").asText();
        }
        Intent toPassword = AliUserRegisterSMSActivityTest.enterCode(smsStep.get(), code);
        // toLogin is the screen the password step opens once the new password is accepted.
        Intent toLogin = setPassword(
                Robolectric.buildActivity(AliUserRegisterSetLoginPassword.class, toPassword).setup().get(), "secret123");

        UserLoginActivity signIn = AppDriver.launch(UserLoginActivity.class, toLogin);
        EditText account = ((AUAutoCompleteTextView) signIn.findViewById(R.id.userAccountInput)).getInputView();
        // The login screen fills in the newly registered number itself, possibly after a delay,
        // hence the await.
        assertTrue(AppDriver.await(() -> "13912345678".equals(account.getText().toString())));
        ((AUPwdInputBox) signIn.findViewById(R.id.userPasswordInput)).getEtContent().setText("secret123");
        signIn.findViewById(R.id.loginButton).performClick();
        // Finishing the login screen marks the sign-in as done.
        assertTrue(AppDriver.await(signIn::isFinishing));
        // The new account's nick is its mobile number.
        assertEquals("13912345678", Login.getNick());
    }

    @Test
    public void aPasswordTheServerRefusesIsShownAndTheStepStays() throws Exception {
        AliUserRegisterSetLoginPassword page = openAfterSmsStep();
        // "123" is refused by the server. No screen opens, and the refusal shows as a toast.
        assertNull(setPassword(page, "123"));
        assertEquals("密码须为6-20位", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // Confirm stays enabled so the user can try another password.
        assertTrue(page.findViewById(R.id.comfirmSetting).isEnabled());
    }

    @Test
    public void confirmIsOffWhileThePasswordIsEmpty() throws Exception {
        AliUserRegisterSetLoginPassword page = openAfterSmsStep();
        EditText password = ((AUInputBox) page.findViewById(R.id.payPasswordInput)).getEtContent();
        // Any single character is enough to enable confirm.
        password.setText("x");
        assertTrue(page.findViewById(R.id.comfirmSetting).isEnabled());
        password.setText("");
        assertFalse(page.findViewById(R.id.comfirmSetting).isEnabled());
    }
}
