package com.ali.user.mobile.account.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.ali.user.mobile.LoginSdkDriver;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.tmall.mmaster.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/**
 * The account bind forms: bind only with both fields filled; the bind call runs in the background;
 * a bind closes the form, a refusal shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindActivityTest {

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

    private static void fill(Activity page, String account, String password) {
        ((AUInputBox) page.findViewById(R.id.alipayAccountInput)).getEtContent().setText(account);
        ((AUInputBox) page.findViewById(R.id.alipayPasswordInput)).getEtContent().setText(password);
    }

    @Test
    public void bindingShowsProgressUntilTheServiceAnswers() throws Exception {
        AlipayAccountBindActivity_ page = Robolectric.setupActivity(AlipayAccountBindActivity_.class);
        fill(page, "master_zhang", "taobao123");
        page.findViewById(R.id.bindConfirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppDriver.run(300);
        assertFalse(progress.isShowing());
    }

    @Test
    public void theUserFormAnswersTheTapBeforeTheServiceDoes() throws Exception {
        AlipayUserBindActivity_ page = Robolectric.setupActivity(AlipayUserBindActivity_.class);
        fill(page, "master_zhang", "taobao123");
        page.findViewById(R.id.bindConfirm).performClick();
        assertFalse(page.isFinishing());
        assertTrue(AppDriver.await(page::isFinishing));
    }

    @Test
    public void eachFormBindsOnlyWithBothFieldsFilled() {
        Class<?>[] forms = {AlipayAccountBindActivity_.class, TaobaoAccountBindActivity_.class,
                AlipayUserBindActivity_.class};
        for (Class<?> form : forms) {
            Activity page = Robolectric.setupActivity(form.asSubclass(Activity.class));
            fill(page, "master_zhang", "");
            assertFalse(form.getSimpleName(), page.findViewById(R.id.bindConfirm).isEnabled());
            fill(page, "master_zhang", "taobao123");
            assertTrue(form.getSimpleName(), page.findViewById(R.id.bindConfirm).isEnabled());
        }
    }

    @Test
    public void eachFormClosesOnAnAcceptedBindAndShowsTheServersRefusal() throws Exception {
        Class<?>[] forms = {AlipayAccountBindActivity_.class, TaobaoAccountBindActivity_.class,
                AlipayUserBindActivity_.class};
        for (Class<?> form : forms) {
            Activity page = Robolectric.setupActivity(form.asSubclass(Activity.class));
            ShadowToast.reset();
            fill(page, "master_zhang", "wrong");
            page.findViewById(R.id.bindConfirm).performClick();
            assertTrue(form.getSimpleName(), AppDriver.await(() -> ShadowToast.getLatestToast() != null));
            assertEquals("账户名或登录密码不正确", ShadowToast.getTextOfLatestToast());
            assertFalse(page.isFinishing());
            fill(page, "master_zhang", "taobao123");
            page.findViewById(R.id.bindConfirm).performClick();
            assertTrue(form.getSimpleName(), AppDriver.await(page::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        }
    }
}
