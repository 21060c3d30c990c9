package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.common.db.UserStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/** The older profile editor: name and company saved through homecenter.msf.updateUser. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills both fields and submits. Then it waits up to 50 × 100 ms for whichever comes first: a
     * dialog on success or a toast on refusal.
     */
    private static UserInfoEditActivity save(String name, String company) throws Exception {
        UserInfoEditActivity screen = AppDriver.launch(UserInfoEditActivity.class, new Intent());
        ((TextView) screen.findViewById(R.id.useredit_name)).setText(name);
        ((EditText) screen.findViewById(R.id.useredit_company)).setText(company);
        screen.checkSave(null);
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null
                && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppDriver.run(100);
        }
        return screen;
    }

    private String serverName() {
        // The gateway state is read under its own lock.
        synchronized (server.state()) {
            return server.state().path("users").path(0).path("name").asText();
        }
    }

    @Test
    public void theNewNameAndCompanyAreSavedOnTheServerAndKept() throws Exception {
        UserInfoActivityTest.storeUser(13800000000L);
        // The company has spaces around it and is stored trimmed.
        UserInfoEditActivity screen = save("李师傅", " 新服务队 ");
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存成功.", shadowOf(saved).getMessage().toString());
        assertEquals("李师傅", serverName());
        // Only confirming the success dialog closes the screen and updates the stored user.
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        assertTrue(screen.isFinishing());
        assertEquals("李师傅", UserStore.getUser(screen).getName());
        assertEquals("新服务队", UserStore.getUser(screen).getCompanyName());
        // The mobile comes from the stored user and is kept unchanged.
        assertEquals(Long.valueOf(13800000000L), UserStore.getUser(screen).getMobile());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        UserInfoActivityTest.storeUser(13800000000L);
        // A name of one space counts as empty; the request never changes the server's name.
        UserInfoEditActivity screen = save(" ", "新服务队");
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("张师傅", serverName());
    }

    @Test
    public void aServerRefusalIsShownAndTheStoredUserKept() throws Exception {
        UserInfoActivityTest.storeUser(13800000009L); // no such worker on the server
        UserInfoEditActivity screen = save("李师傅", "新服务队");
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the locally stored name as it was.
        assertEquals("张大师傅", UserStore.getUser(screen).getName());
    }
}
