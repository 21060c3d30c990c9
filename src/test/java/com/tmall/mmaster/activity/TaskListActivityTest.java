package com.tmall.mmaster.activity;

import static com.tmall.mmaster.activity.MainTabDriver.await;
import static com.tmall.mmaster.activity.MainTabDriver.list;
import static com.tmall.mmaster.activity.MainTabDriver.listView;
import static com.tmall.mmaster.activity.MainTabDriver.pull;
import static com.tmall.mmaster.activity.MainTabDriver.rows;
import static com.tmall.mmaster.activity.MainTabDriver.tasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.net.dto.TaskDetailDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import gateway.GatewayServer;

/** The task page's lists: paging, complete all, opening a task, and the errors a list shows. */
@RunWith(RobolectricTestRunner.class)
public class TaskListActivityTest {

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

    private TaskListActivity pendingList() {
        return list(MainTabDriver.start().get(), "pendingTaskListTab");
    }

    private static String tip(TaskListActivity list) {
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_task_list_no_data).getVisibility());
        return ((TextView) list.findViewById(R.id.text_no_data_description)).getText().toString();
    }

    @Test
    public void pagesOfFifteenLoadOnPullUpAndPullDownStartsOver() throws Exception {
        int pending = tasks(server, "0");
        assertTrue(pending > 15);
        TaskListActivity list = pendingList();
        await(() -> rows(list) == 15);
        pull(list, false);
        await(() -> rows(list) == Math.min(30, pending));
        for (int page = 3; (page - 1) * 15 < pending; page++) {
            int shown = Math.min(page * 15, pending);
            pull(list, false);
            await(() -> rows(list) == shown);
        }
        // past the last page: the end of the list
        pull(list, false);
        AppDriver.run(1000);
        pull(list, false);
        AppDriver.run(1000);
        assertEquals("已经是最后一条", ShadowToast.getTextOfLatestToast());
        assertEquals(pending, rows(list));

        pull(list, true);
        await(() -> rows(list) == 15);
        assertEquals(1L, ((TaskDetailDTO) listView(list).getItemAtPosition(1)).getId().longValue());
    }

    @Test
    public void completeAllMarksTheWorkersTasksDoneAndReloadsTheList() throws Exception {
        TaskListActivity list = pendingList();
        await(() -> rows(list) == 15);
        View button = list.findViewById(R.id.btn_all_completed);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "全部任务已完成".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(0, tasks(server, "0"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows(list) == 0 && list.findViewById(R.id.layout_task_list_no_data).getVisibility() == View.VISIBLE);
        assertEquals("暂无任务", tip(list));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void aTappedTaskOpensTheScreenItsBizTypeNames() throws Exception {
        ActivityController<MainTabActivity> main = MainTabDriver.start();
        TaskListActivity pending = list(main.get(), "pendingTaskListTab");
        await(() -> rows(pending) == 15);
        // list positions (the header row is 0) of tasks 1..8, and the screen each opens
        Class<?>[] screens = {TaskIdentifyActivity.class, TaskStoreIdentifyActivity.class,
                TaskElectricalIdentifyActivity.class, TaskWaterIdentifyActivity.class,
                TaskCommonIdentifyActivity.class, null, TaskInTimeIdentifyActivity.class,
                TaskStoreIdentifyActivity.class};
        for (int position = 1; position <= screens.length; position++) {
            listView(pending).performItemClick(null, position, 0);
            Intent opened = shadowOf(main.get()).getNextStartedActivity();
            TaskDetailDTO task = (TaskDetailDTO) listView(pending).getItemAtPosition(position);
            if (screens[position - 1] == null) {
                assertNull(task.getBizType(), opened);
                continue;
            }
            assertEquals(task.getBizType(), screens[position - 1].getName(), opened.getComponent().getClassName());
            assertEquals(task.getId(), opened.getSerializableExtra("taskId"));
            assertEquals(task.getWorkCardId(), opened.getStringExtra("workCardId"));
            assertEquals(task.getBizType(), opened.getStringExtra("bizType"));
            assertEquals(task.getId(), ((TaskDetailDTO) opened.getSerializableExtra("taskDetailDTO")).getId());
            main.pause().resume();
        }

        // done: a store task opens its detail, an install task nothing
        TaskListActivity processed = list(main.get(), "processedTaskListTab");
        await(() -> rows(processed) >= 2);
        assertEquals(19L, ((TaskDetailDTO) listView(processed).getItemAtPosition(1)).getId().longValue());
        listView(processed).performItemClick(null, 1, 0);
        assertEquals(TaskCommonDetailActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.pause().resume();
        assertEquals(20L, ((TaskDetailDTO) listView(processed).getItemAtPosition(2)).getId().longValue());
        listView(processed).performItemClick(null, 2, 0);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void aClothesTaskWithAnUnknownRouteOpensNothingAndLaterTapsStillOpenTasks() throws Exception {
        TaskStoreIdentifyActivityTest.change(server, 7, "customInfo", Collections.singletonMap("onSiteVersion", "2"));
        TaskStoreIdentifyActivityTest.change(server, 7, "route", "pickUp");
        ActivityController<MainTabActivity> main = MainTabDriver.start();
        TaskListActivity pending = list(main.get(), "pendingTaskListTab");
        await(() -> rows(pending) == 15);
        assertEquals("shoppe_clothes", ((TaskDetailDTO) listView(pending).getItemAtPosition(7)).getBizType());
        listView(pending).performItemClick(null, 7, 0);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        listView(pending).performItemClick(null, 1, 0);
        assertEquals(TaskIdentifyActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the list's row and opens the screen it starts. */
    private static Activity open(ActivityController<MainTabActivity> main, TaskListActivity list, int position,
            Class<? extends Activity> screen) {
        listView(list).performItemClick(null, position, 0);
        Activity opened = AppDriver.launch(screen, shadowOf(main.get()).getNextStartedActivity());
        main.pause().resume();
        return opened;
    }

    @Test
    public void theSampleInstallAndApplianceTasksShowTheGoodsOfTheirListLines() throws Exception {
        ActivityController<MainTabActivity> main = MainTabDriver.start();
        TaskListActivity pending = list(main.get(), "pendingTaskListTab");
        await(() -> rows(pending) == 15);
        // task 1 (install, four lines) and task 3 (appliance, one line) hold no goods list of their own
        ListView goods = (ListView) open(main, pending, 1, TaskIdentifyActivity.class).findViewById(R.id.task_items_listview);
        await(() -> goods.getAdapter().getCount() == 4);
        TextView title = (TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.orderTitle);
        assertEquals("智能马桶盖 即热式", title.getText().toString());
        Activity appliance = open(main, pending, 3, TaskElectricalIdentifyActivity.class);
        await(() -> "共1件商品".equals(AppDriver.text(appliance, R.id.itemCount)));
        assertEquals(1, ((ListView) appliance.findViewById(R.id.auctionsLs)).getAdapter().getCount());
    }

    @Test
    public void anEmptyListShowsTheServersTip() throws Exception {
        synchronized (server.state()) {
            for (JsonNode task : server.state().path("tasks")) {
                ((ObjectNode) task).put("taskStatus", 1);
            }
        }
        TaskListActivity list = pendingList();
        await(() -> list.findViewById(R.id.layout_task_list_no_data).getVisibility() == View.VISIBLE);
        assertEquals("暂无任务", tip(list));
        assertEquals(0, rows(list));
        assertEquals(View.GONE, list.findViewById(R.id.btn_all_completed).getVisibility());
    }

    @Test
    public void anUnreachableServerShowsTheError() throws Exception {
        server.stop();
        TaskListActivity list = pendingList();
        await(() -> list.findViewById(R.id.layout_task_list_no_data).getVisibility() == View.VISIBLE);
        assertTrue(tip(list), tip(list).length() > 0 && !tip(list).equals("暂无任务"));
        assertEquals(0, rows(list));
    }
}
