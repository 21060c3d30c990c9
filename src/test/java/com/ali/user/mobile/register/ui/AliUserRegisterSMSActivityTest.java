package com.ali.user.mobile.register.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.LoginSdkDriver;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUCheckCodeHorizontalView;
import com.tmall.mmaster.AppDriver;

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

/** The register flow's SMS step: the code goes out on opening; the right code leads on. */
@RunWith(RobolectricTestRunner.class)
public class AliUserRegisterSMSActivityTest {

    static final String TOKEN = "reg-session-1";

    private GatewayServer server;
    private ActivityController<AliUserRegisterSMSActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        LoginSdkDriver.initLoginSdk();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
        LoginSdkDriver.reset();
    }

    /** Opens the step as the register entry screen does; the code is sent at once. */
    static ActivityController<AliUserRegisterSMSActivity> open(String mobile) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AliUserRegisterSMSActivity.class);
        intent.putExtra("token", TOKEN);
        intent.putExtra("mobileForSms", mobile);
        intent.putExtra("countryCodeForSms", "86");
        intent.putExtra("displayCountryCode", "+86");
        ActivityController<AliUserRegisterSMSActivity> controller =
                Robolectric.buildActivity(AliUserRegisterSMSActivity.class, intent).setup();
        AppDriver.run(500);
        return controller;
    }

    /** The code the gateway stand-in sent by SMS for the session. */
    static String sentCode(GatewayServer server) {
        synchronized (server.state()) {
            return server.state().path("registerSessions").path(TOKEN).path("code").asText();
        }
    }

    static EditText codeBox(AliUserRegisterSMSActivity page) {
        return ((AUCheckCodeHorizontalView) page.findViewById(R.id.checkCodeSend)).getInputBox().getEtContent();
    }

    /** Types the code and taps "next"; returns the screen opened, if any. */
    static Intent enterCode(AliUserRegisterSMSActivity page, String code) throws Exception {
        codeBox(page).setText(code);
        page.findViewById(R.id.nextStep).performClick();
        return AppDriver.awaitNextActivity(page, 3000);
    }

    @Test
    public void theSentCodeLeadsToThePasswordStep() throws Exception {
        controller = open("13912345678");
        AliUserRegisterSMSActivity page = controller.get();
        assertTrue(codeBox(page).isEnabled());
        assertEquals(6, sentCode(server).length());

        Intent next = enterCode(page, sentCode(server));
        assertEquals(AliUserRegisterSetLoginPassword.class.getName(), next.getComponent().getClassName());
        assertEquals(TOKEN, next.getStringExtra("token"));
        assertEquals("13912345678", next.getStringExtra("mobileno"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        controller = open("13912345678");
        AliUserRegisterSMSActivity page = controller.get();
        String wrong = sentCode(server).equals("000000") ? "111111" : "000000";
        assertNull(enterCode(page, wrong));
        assertEquals("校验码错误，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextIsOffWhileTheCodeIsEmpty() throws Exception {
        controller = open("13912345678");
        AliUserRegisterSMSActivity page = controller.get();
        codeBox(page).setText("1");
        assertTrue(page.findViewById(R.id.nextStep).isEnabled());
        codeBox(page).setText("");
        assertFalse(page.findViewById(R.id.nextStep).isEnabled());
    }

    @Test
    public void aNumberTheServerRefusesGetsNoCode() throws Exception {
        controller = open("12345");
        AliUserRegisterSMSActivity page = controller.get();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(codeBox(page).isEnabled());
        assertTrue(page.findViewById(R.id.checkCodeSendButton).isEnabled());
    }

    @Test
    public void aSecondCodePageLetsTheFirstOneSendAgain() throws Exception {
        ActivityController<AliUserRegisterSMSActivity> first = open("13912345678");
        TextView send = first.get().findViewById(R.id.checkCodeSendButton);
        assertFalse(send.isEnabled()); // counting down
        first.pause().stop();
        controller = open("13912345678"); // the user starts over while the first page is still kept
        assertTrue(send.isEnabled());
        assertEquals("重发校验码", send.getText().toString());
        first.destroy();
    }
}
