package com.tmall.mmaster.activity;

import static com.tmall.mmaster.AppDriver.await;
import static com.tmall.mmaster.AppDriver.find;
import static com.tmall.mmaster.AppDriver.message;
import static com.tmall.mmaster.activity.TaskIdentifyActivityTest.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.taobao.login4android.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayServer;

/** Verification without the customer's code: by place and photos, after the certification check. */
@RunWith(RobolectricTestRunner.class)
public class NoIdentifyCodeActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TaskIdentifyActivityTest.startAsWorker();
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() {
        TaskIdentifyActivityTest.stopAsWorker(server);
    }

    private NoIdentifyCodeActivity open(Intent intent) throws InterruptedException {
        NoIdentifyCodeActivity screen = AppDriver.launch(NoIdentifyCodeActivity.class, intent);
        TaskIdentifyActivityTest.locate(screen);
        return screen;
    }

    /** Adds a photo as the picture dialog gives one back. */
    private void addPhoto(Activity screen, String url) {
        shadowOf(screen).receiveResult(TaskIdentifyActivityTest.tapAddPhoto(screen, R.id.gridview).intent,
                Activity.RESULT_OK, new Intent().putExtra("object", url));
    }

    private AlertDialog verify(NoIdentifyCodeActivity screen) throws InterruptedException {
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        TaskIdentifyActivityTest.tapNext(screen.findViewById(R.id.gridview));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.shownToastCount() > 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theTaskScreensTaskIsVerifiedByPlaceAndPhoto() throws Exception {
        TaskIdentifyActivity task = AppDriver.launch(TaskIdentifyActivity.class, new Intent().putExtra("taskId", 101L));
        task.goNoIdentify(null);
        NoIdentifyCodeActivity screen = open(shadowOf(task).getNextStartedActivityForResult().intent);
        assertEquals(View.GONE, screen.findViewById(R.id.r_mobile_view).getVisibility());
        addPhoto(screen, server.url() + "/upload/7.jpg");
        AlertDialog done = verify(screen);
        assertEquals("核销成功", message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        ObjectNode verified = find(server, "tasks", "id", 101);
        assertEquals(1, verified.path("taskStatus").asInt());
        assertEquals(server.url() + "/upload/7.jpg", verified.path("workOrder").path("pictureUrls").path(0).asText());
    }

    @Test
    public void anOrderIsFoundByMobileThenOrderIdThenServiceType() throws Exception {
        NoIdentifyCodeActivity screen = open(new Intent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.r_mobile_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.showscannerlayout).getVisibility());
        ((EditText) screen.findViewById(R.id.mobile_et)).setText("13900000502");
        addPhoto(screen, server.url() + "/upload/8.jpg");
        // two orders for this mobile: the order id field opens
        verify(screen);
        assertEquals("该手机号有多个订单，请输入订单号", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.showscannerlayout).getVisibility());
        ((EditText) screen.findViewById(R.id.order_et)).setText("3000000002");
        // that order has two services: the worker picks the one done
        AlertDialog choice = verify(screen);
        assertEquals("安装", shadowOf(choice).getItems()[1].toString());
        shadowOf(choice).clickOnItem(1);
        ShadowAlertDialog.reset();
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("核销成功", message(awaitDialog()));
        ObjectNode order = find(server, "identifyOrders", "orderId", 3000000002L);
        assertFalse(order.path("services").path(0).path("verified").asBoolean());
        assertTrue(order.path("services").path(1).path("verified").asBoolean());
    }

    @Test
    public void aWorkerWithoutABoundAccountBindsTheSignedInTaobaoAccount() throws Exception {
        synchronized (server.state()) {
            ((ObjectNode) server.state().path("users").path(0)).remove("taobaoId");
        }
        // the start sets the login SDK up; the worker then signs in to Taobao
        Activity splash = AppDriver.startSplash();
        AppDriver.awaitNextActivity(splash, 10000);
        LoginActivityTest.destroyFinished(splash);
        Login.onLoginSuccess("2200000001", "tb-zhang", "sid-1", "ecode-1");
        open(new Intent().putExtra("taskId", 101L));
        assertEquals("恭喜您完成支付宝实名认证", message(awaitDialog()));
        ObjectNode worker = find(server, "users", "mobile", 13800000000L);
        assertEquals("2200000001", worker.path("taobaoId").asText());
        assertEquals("tb-zhang", worker.path("taobaoNick").asText());
    }

    @Test
    public void theScreenKeepsAnsweringWhileTheBindIsUnderway() throws Exception {
        Activity splash = AppDriver.startSplash();
        AppDriver.awaitNextActivity(splash, 10000);
        LoginActivityTest.destroyFinished(splash);
        open(new Intent().putExtra("taskId", 101L));
        AppDriver.run(500);
        // the worker signs in to Taobao while the gateway is busy: the bind waits for it, the screen does not
        synchronized (server.state()) {
            Login.onLoginSuccess("2200000001", "tb-zhang", "sid-1", "ecode-1");
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        assertEquals("恭喜您完成支付宝实名认证", message(awaitDialog()));
        assertEquals("tb-zhang", find(server, "users", "mobile", 13800000000L).path("taobaoNick").asText());
    }

    @Test
    public void aWorkerWithoutRealNameCertificationIsTurnedBack() throws Exception {
        synchronized (server.state()) {
            server.state().putArray("certifiedTaobaoIds");
        }
        NoIdentifyCodeActivity screen = open(new Intent().putExtra("taskId", 101L));
        AlertDialog refused = awaitDialog();
        assertEquals("您还未通过支付宝实名认证", message(refused));
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
