package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import gateway.GatewayServer;

/** The work order's detail form, rendered by the tower engine from msf's queryWorkCard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TaskCommonDetailActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        AppDriver.logIn("token-" + AppDriver.WORKER);
    }

    @After
    public void tearDown() {
        server.stop();
        AppDriver.logOut();
    }

    private Activity open(long taskId) throws InterruptedException {
        Intent intent = new Intent().putExtra("taskId", taskId);
        Activity activity = AppDriver.launch(TaskCommonDetailActivity.class, intent);
        TaskCommonIdentifyActivityTest.awaitForm(activity);
        return activity;
    }

    @Test
    public void aVerifiedOrdersFormShowsEachComponent() throws Exception {
        Activity activity = open(402);
        RecyclerView form = (RecyclerView) activity.findViewById(R.id.content_layout);
        assertEquals(5, form.getAdapter().getItemCount());
        String text = TaskCommonIdentifyActivityTest.texts(form);
        for (String shown : new String[]{"已核销", "淋浴花洒", "恒温 银色", "899.00", "服务信息", "WC0402",
                "李小三", "13900000402", "2018-05-28 09:00-11:00"}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }
        // the photos sent with the verification
        assertNotNull(form.findViewById(R.id.upload_img_item_icon));
        assertNull(form.findViewById(R.id.identifyCodeInput));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refreshReloadsTheForm() throws Exception {
        Activity activity = open(401);
        RecyclerView form = (RecyclerView) activity.findViewById(R.id.content_layout);
        assertTrue(TaskCommonIdentifyActivityTest.texts(form).contains("待核销"));
        TaskStoreIdentifyActivityTest.change(server, 401, "appointTimeStr", "2018-06-01 10:00-12:00");
        activity.findViewById(R.id.btnRefresh).performClick();
        AppDriver.await(() -> TaskCommonIdentifyActivityTest.texts(form).contains("2018-06-01"));
        assertTrue(TaskCommonIdentifyActivityTest.texts(form).contains("2018-06-01 10:00-12:00"));
        assertEquals(5, form.getAdapter().getItemCount());
    }

    @Test
    public void anUnknownTagIsLeftOutOfTheForm() throws Exception {
        synchronized (server.state()) {
            ((ArrayNode) server.state().path("workOrderForms").path("install")).addObject()
                    .put("tag", "video").put("id", "video").putObject("fields").put("title", "安装视频");
        }
        Activity activity = open(402);
        RecyclerView form = (RecyclerView) activity.findViewById(R.id.content_layout);
        assertEquals(5, form.getAdapter().getItemCount());
        assertTrue(TaskCommonIdentifyActivityTest.texts(form).contains("淋浴花洒"));
        assertFalse(TaskCommonIdentifyActivityTest.texts(form).contains("安装视频"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aComponentMarkedHiddenOrDisabledIsShownSo() throws Exception {
        synchronized (server.state()) {
            ArrayNode install = (ArrayNode) server.state().path("workOrderForms").path("install");
            ((ObjectNode) install.path(2)).put("status", "hidden");
            ((ObjectNode) install.path(4)).put("status", "disable");
        }
        RecyclerView form = (RecyclerView) open(402).findViewById(R.id.content_layout);
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            String text = TaskCommonIdentifyActivityTest.texts(row);
            assertEquals(text, text.contains("服务信息") ? View.GONE : View.VISIBLE, row.getVisibility());
            assertEquals(text, !text.contains("2018-05-28 09:00-11:00"), row.isEnabled());
        }
    }

    @Test
    public void aServerErrorIsShownAndClosesTheScreen() throws Exception {
        Activity activity = open(499);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("工单不存在", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        assertTrue(activity.isFinishing());
    }
}
