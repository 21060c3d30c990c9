package com.tmall.mmaster.activity;

import static com.tmall.mmaster.AppDriver.await;
import static com.tmall.mmaster.AppDriver.find;
import static com.tmall.mmaster.AppDriver.message;
import static com.tmall.mmaster.AppDriver.text;
import static com.tmall.mmaster.activity.TaskCommonIdentifyActivityTest.texts;
import static com.tmall.mmaster.activity.TaskStoreIdentifyActivityTest.dialogAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.net.dto.WorkCardStepViewItemDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import gateway.GatewayServer;

/** The work card: status, fees, QR code, progress (StepViewActivity for all of it); the re-scan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TaskInTimeDetailActivityTest {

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

    /** Opens work card 30002 (served, its extra fee unpaid) as the list does. */
    private TaskInTimeDetailActivity open() throws InterruptedException {
        TaskInTimeDetailActivity activity = AppDriver.launch(TaskInTimeDetailActivity.class,
                new Intent().putExtra("workCardId", "30002").putExtra("bizType", "shoppe_clothes"));
        await(() -> text(activity, R.id.task_id).equals("2018060100302"));
        return activity;
    }

    @Test
    public void theWorkCardAndItsWholeProgressAreShown() throws Exception {
        TaskInTimeDetailActivity activity = open();
        assertEquals("服务完成，待支付尾款", text(activity, R.id.status_desc));
        assertEquals("80.00", text(activity, R.id.additional_fee));
        assertEquals("请消费者扫码支付尾款", text(activity, R.id.qrcode_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qrcode_part).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.part_scan_suborder).getVisibility());
        assertEquals(2, ((ListView) activity.findViewById(R.id.progress_list)).getAdapter().getCount());

        activity.openProgressDetail(null);
        Intent steps = shadowOf(activity).getNextStartedActivity();
        StepViewActivity all = AppDriver.launch(StepViewActivity.class, steps);
        ListView list = (ListView) all.findViewById(R.id.lstStepView);
        assertEquals(3, list.getAdapter().getCount());
        WorkCardStepViewItemDTO newest = (WorkCardStepViewItemDTO) list.getAdapter().getItem(0);
        assertEquals("服务完成，待支付尾款", newest.getTitle());
        assertTrue(newest.isNewest);
    }

    @Test
    public void recycledRowsShowTheirOwnStepAndImage() throws Exception {
        synchronized (server.state()) {
            for (JsonNode card : server.state().path("workCards")) {
                if (card.path("workCardId").asText().equals("30002")) {
                    ((ObjectNode) card).putArray("images").add("http://127.0.0.1/img/a.png").add("http://127.0.0.1/img/b.png");
                }
            }
        }
        TaskInTimeDetailActivity activity = open();
        ListAdapter steps = ((ListView) activity.findViewById(R.id.progress_list)).getAdapter();
        assertTrue(texts(steps.getView(1, steps.getView(0, null, null), null)).contains("师傅开始服务"));

        ListAdapter images = ((GridView) activity.findViewById(R.id.additional_imgs)).getAdapter();
        images.getView(1, images.getView(0, null, null), null).findViewById(R.id.upload_img_item_icon_container).performClick();
        assertEquals("http://127.0.0.1/img/b.png", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    private String reScan(TaskInTimeDetailActivity activity, String code) throws InterruptedException {
        activity.reScan(null);
        ShadowActivity.IntentForResult scan = TaskStoreIdentifyActivityTest.startedForResult(activity);
        assertEquals(3000, scan.requestCode);
        return message(dialogAfter(() -> shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("scanCode", code))));
    }

    @Test
    public void reScanningTheCustomersCodeCollectsTheFinalPayment() throws Exception {
        TaskInTimeDetailActivity activity = open();
        assertEquals("扫码成功，订单已完成", reScan(activity, "MJ0302"));
        assertEquals("5", find(server, "workCards", "workCardId", "30002").path("taskStatus").asText());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        TaskInTimeDetailActivity activity = open();
        assertEquals("付款码无效，请重新扫描", reScan(activity, "MJ9999"));
        assertEquals("2", find(server, "workCards", "workCardId", "30002").path("taskStatus").asText());
    }
}
