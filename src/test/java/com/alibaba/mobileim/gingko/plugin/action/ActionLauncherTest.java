package com.alibaba.mobileim.gingko.plugin.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Action strings: openim:// calls an annotated method of a stored object, http:// opens a page. */
@RunWith(RobolectricTestRunner.class)
public class ActionLauncherTest {

    public static class Greeter {
        @WindVaneInterface2
        public ActionResult greet(Context context, Map<String, String> params) {
            ActionResult result = new ActionResult();
            result.setSuccess(true);
            result.getResultMap().put("greeting", "您好，" + params.get("name"));
            return result;
        }

        public ActionResult hidden(Context context, Map<String, String> params) {
            ActionResult result = new ActionResult();
            result.setSuccess(true);
            return result;
        }

        @WindVaneInterface2
        public ActionResult wave(Map<String, String> params) {
            ActionResult result = new ActionResult();
            result.setSuccess(true);
            result.getResultMap().put("wave", params.get("to"));
            return result;
        }
    }

    /** Records what the callback hears. */
    private static class Outcome implements ActionCallback {
        String heard;

        public void onError(int error, String message) {
            heard = "error " + error;
        }

        public void onSuccess(Map<String, Object> result) {
            heard = "success " + result;
        }

        public void onResult(int resultCode, Intent intent) {
            heard = "result " + resultCode;
        }
    }

    private static String run(String action) {
        ActionRequest request = new ActionRequest();
        request.setContext(RuntimeEnvironment.getApplication());
        request.setAction(action);
        Outcome outcome = new Outcome();
        ActionLauncher.getInstance().execute(request, outcome);
        return outcome.heard;
    }

    @Test
    public void callsTheAnnotatedMethodWithTheParameters() {
        ObjectStore.getInstance().put("greeter", new Greeter());
        assertEquals("success {greeting=您好，王师傅}", run("openim://greeter/greet?name=%E7%8E%8B%E5%B8%88%E5%82%85"));
    }

    @Test
    public void callsAnAnnotatedMethodThatTakesOnlyTheParameters() {
        ObjectStore.getInstance().put("greeter", new Greeter());
        assertEquals("success {wave=li}", run("openim://greeter/wave?to=li"));
    }

    @Test
    public void opensAWebActionInABrowser() {
        String page = "http://127.0.0.1/help.html";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        assertEquals("success {}", run("{\"action\":[\"" + page + "\"]}"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse(page), started.getData());
    }

    @Test
    public void unknownOrUnannotatedMethodsAndUnopenablePagesFail() {
        ObjectStore.getInstance().put("greeter", new Greeter());
        assertEquals("error 102", run("openim://greeter/missing?name=x"));
        assertEquals("error 102", run("openim://greeter/hidden?name=x"));
        assertEquals("error 102", run("openim://nobody/greet"));
        assertEquals("error 102", run("http://127.0.0.1/nowhere.html"));
    }

    @Test
    public void anActionNamingAnObjectButNoMethodFails() {
        ObjectStore.getInstance().put("greeter", new Greeter());
        assertEquals("error 102", run("openim://greeter"));
    }
}
