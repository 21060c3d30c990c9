package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.dialog.PicDialogActivity;
import com.tmall.mmaster.net.dto.MsfUserDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/** The profile: name, company and avatar saved to the server; logout. */
@RunWith(RobolectricTestRunner.class)
public class ModUserActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        signIn("13800000000");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the stored worker so the next test's signIn starts from nothing.
        SessionManager2.clearUserData(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores the worker on the phone only; the server keeps its own users, which these tests match
     * by mobile.
     */
    private static void signIn(String mobile) {
        MsfUserDTO user = new MsfUserDTO();
        user.setMobile(mobile);
        user.setName("张师傅");
        user.setCompanyName("安装服务队");
        user.setAccessToken("token-" + mobile);
        SessionManager2.saveUserData(user, RuntimeEnvironment.getApplication());
    }

    private static ModUserActivity edit(String name, String company) {
        ModUserActivity screen = AppDriver.launch(ModUserActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.mod_user_name)).setText(name);
        ((EditText) screen.findViewById(R.id.mod_user_comp)).setText(company);
        return screen;
    }

    private JsonNode worker() {
        synchronized (server.state()) {
            // The copy is read after the lock is released and must not change under later server
            // writes.
            return server.state().path("users").path(0).deepCopy();
        }
    }

    @Test
    public void theEditedProfileAndNewAvatarAreSavedOnTheServerAndOnThePhone() throws Exception {
        // Spaces around the name; the server is expected to get the trimmed "李师傅".
        ModUserActivity screen = edit("  李师傅 ", "新服务队");
        // Typing alone sends nothing to the server.
        assertEquals("张师傅", worker().path("name").asText());
        screen.findViewById(R.id.user_img_layout).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(PicDialogActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("openCrop", false));
        // Stands for the picture dialog's answer: "object" holds the uploaded address and "uri"
        // the local file.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("object", "http://127.0.0.1/uploads/face.jpg")
                .putExtra("uri", Uri.parse("file:///tmp/face.jpg")));

        // Calls the save handler as the done button would.
        screen.registerDone(null);
        // Saving finishes the screen once the server has answered: up to 50 rounds of 100 ms.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            AppDriver.run(100);
        }
        assertTrue(screen.isFinishing());
        JsonNode worker = worker();
        assertEquals("李师傅", worker.path("name").asText());
        assertEquals("新服务队", worker.path("companyName").asText());
        assertEquals("http://127.0.0.1/uploads/face.jpg", worker.path("picUrl").asText());
        // Clearing the cache makes loadUserData read what was stored, not what is held in memory.
        SessionManager2.cachedUser = null;
        assertEquals("李师傅", SessionManager2.loadUserData(screen).getName());
    }

    @Test
    public void anEmptyNameIsNotSent() throws Exception {
        // A name of spaces only counts as empty.
        ModUserActivity screen = edit("   ", "新服务队");
        screen.registerDone(null);
        AppDriver.run(300);
        assertEquals("请输入姓名。", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // No request was sent, so the server's company name is unchanged.
        assertEquals("安装服务队", worker().path("companyName").asText());
    }

    @Test
    public void aServerRefusalIsShownAndNothingIsSaved() throws Exception {
        // Only the phone's stored worker changes; the server has no worker with this number.
        signIn("13800000009"); // no such worker on the server
        ModUserActivity screen = edit("李师傅", "新服务队");
        screen.registerDone(null);
        // Waits for the refusal toast: up to 50 rounds of 100 ms.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppDriver.run(100);
        }
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Reads from storage again to show that the refused edit was not saved on the phone.
        SessionManager2.cachedUser = null;
        assertEquals("张师傅", SessionManager2.loadUserData(screen).getName());
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLoginScreen() throws Exception {
        ModUserActivity screen = AppDriver.launch(ModUserActivity.class, new Intent());
        screen.findViewById(R.id.closeBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出登录吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(200);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Logout leaves an empty token, as on the "mine" page.
        assertEquals("", SessionManager2.loadUserData(screen).getAccessToken());
    }
}
