package com.ali.user.mobile.register.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ali.user.mobile.LoginSdkDriver;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.alibaba.fastjson.JSON;
import com.tmall.mmaster.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/** The register flow's password step: registering opens the login screen with the new account. */
@RunWith(RobolectricTestRunner.class)
public class AliUserRegisterSetLoginPasswordTest {

    private GatewayServer server;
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
        smsStep = AliUserRegisterSMSActivityTest.open("13912345678");
        Intent next = AliUserRegisterSMSActivityTest.enterCode(smsStep.get(),
                AliUserRegisterSMSActivityTest.sentCode(server));
        return Robolectric.buildActivity(AliUserRegisterSetLoginPassword.class, next).setup().get();
    }

    private static Intent setPassword(AliUserRegisterSetLoginPassword page, String password) throws Exception {
        ((AUInputBox) page.findViewById(R.id.payPasswordInput)).getEtContent().setText(password);
        page.findViewById(R.id.comfirmSetting).performClick();
        return AppDriver.awaitNextActivity(page, 3000);
    }

    @Test
    public void registeringOpensTheLoginScreenWithTheNewAccount() throws Exception {
        AliUserRegisterSetLoginPassword page = openAfterSmsStep();
        Intent next = setPassword(page, "secret123");
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_register", false));
        assertEquals("13912345678",
                JSON.parseObject(next.getStringExtra("key_loginParam"), LoginParam.class).loginAccount);
        assertTrue(page.isFinishing());
        synchronized (server.state()) {
            assertTrue(server.state().path("accounts").toString().contains("\"account\":\"13912345678\""));
        }
    }

    @Test
    public void aPasswordTheServerRefusesIsShownAndTheStepStays() throws Exception {
        AliUserRegisterSetLoginPassword page = openAfterSmsStep();
        assertNull(setPassword(page, "123"));
        assertEquals("密码须为6-20位", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertTrue(page.findViewById(R.id.comfirmSetting).isEnabled());
    }

    @Test
    public void confirmIsOffWhileThePasswordIsEmpty() throws Exception {
        AliUserRegisterSetLoginPassword page = openAfterSmsStep();
        EditText password = ((AUInputBox) page.findViewById(R.id.payPasswordInput)).getEtContent();
        password.setText("x");
        assertTrue(page.findViewById(R.id.comfirmSetting).isEnabled());
        password.setText("");
        assertFalse(page.findViewById(R.id.comfirmSetting).isEnabled());
    }
}
