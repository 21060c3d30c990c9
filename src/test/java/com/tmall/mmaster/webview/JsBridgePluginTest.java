package com.tmall.mmaster.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.taobao.windvane.webview.WVWebView;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.LoginActivity;
import com.tmall.mmaster.activity.MWebActivity;
import com.tmall.mmaster.activity.ScanActivity;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** A page in MWebActivity calls the bridge object "WindVane" through the aliases of MsfBase. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgePluginTest {

    private MWebActivity activity;
    private WVWebView page;

    @Before
    public void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MWebActivity.class);
        intent.putExtra("url", "https://pages.store.example/act/bridge");
        activity = AppDriver.launch(MWebActivity.class, intent);
        WVWebView web = (WVWebView) activity.findViewById(R.id.mweb);
        // Calls go through the object the page sees as "WindVane", exactly as page script would
        // make them.
        page = (WVWebView) shadowOf(web).getJavascriptInterface("WindVane");
    }

    private static String ret(String reply) throws Exception {
        // Every bridge reply is a JSON object whose "ret" holds the status.
        return new JSONObject(reply).getString("ret");
    }

    @Test
    public void setCustomPageTitleShowsTheTitle() throws Exception {
        assertEquals("HY_SUCCESS", ret(page.call("WebAppInterface", "setCustomPageTitle", "{\"title\":\"我的订单\"}")));
        assertEquals("我的订单", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        // A missing title is answered HY_FAILED.
        assertEquals("HY_FAILED", ret(page.call("WebAppInterface", "setCustomPageTitle", "{}")));
    }

    @Test
    public void openWindowAnswersItIsNotServed() throws Exception {
        assertEquals("HY_FAILED", ret(page.call("Base", "openWindow", "{\"url\":\"https://pages.store.example/x\"}")));
    }

    @Test
    public void logoutAfterConfirmingClearsTheUserAndOpensLogin() throws Exception {
        MsfUserDTO user = new MsfUserDTO();
        user.setAccessToken("token-13800000000");
        user.setMobile("13800000000");
        // A user is saved first so logout has a session to clear.
        SessionManager2.saveUserData(user, activity);

        // Logout answers only after the confirmation dialog, so its reply is read later through
        // getLastResult().
        page.call("User", "logout", "{}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(200);

        // A cleared session reads back as an empty token, not null.
        assertEquals("", SessionManager2.getAccessToken(activity));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("HY_SUCCESS", ret(page.getLastResult()));
    }

    @Test
    public void scanOpensTheScannerAndAnswersItsCode() throws Exception {
        page.call("Scancode", "scan", "{}");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for result with request code 200. The result below is matched to
        // the request by that code.
        assertEquals(200, scan.requestCode);

        Intent data = new Intent().putExtra("scanCode", "6901234567892").putExtra("scanType", "EAN_13");
        // The result is delivered to the activity, which answers the page with the code and its
        // type.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, data);
        JSONObject reply = new JSONObject(page.getLastResult());
        assertEquals("HY_SUCCESS", reply.getString("ret"));
        assertEquals("6901234567892", reply.getString("code"));
        assertEquals("EAN_13", reply.getString("type"));
    }

    @Test
    public void anUnknownPluginOrMethodAnswersNoHandler() throws Exception {
        assertEquals("HY_NO_HANDLER", ret(page.call("Share", "share", "{}")));
        // Both an unknown plugin and an unknown method on the known MsfBase alias answer
        // HY_NO_HANDLER.
        assertEquals("HY_NO_HANDLER", ret(page.call("MsfBase", "share", "{}")));
    }
}
