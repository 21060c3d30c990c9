package com.tmall.mmaster.adapter;

import static com.tmall.mmaster.activity.MainTabDriver.await;
import static com.tmall.mmaster.activity.MainTabDriver.listView;
import static com.tmall.mmaster.activity.MainTabDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.MainTabDriver;
import com.tmall.mmaster.activity.TaskListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import gateway.GatewayServer;

/** The task list's rows: each task shown in the row its bizType takes. */
@RunWith(RobolectricTestRunner.class)
public class TaskListAdapterTest {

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

    /** The row at this list position, scrolled into view (recycling the rows scrolled past). */
    private static View row(ListView list, int position) {
        // setSelection scrolls the list, and idling 100 ms lets it lay out. getChildAt counts only
        // visible children, so the first visible position is subtracted: position 15 with 10 first
        // visible gives child 5.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTaskIsShownInTheRowOfItsBizType() throws Exception {
        TaskListActivity list = MainTabDriver.list(MainTabDriver.start().get(), "pendingTaskListTab");
        // Waits until all 15 rows are in before reading any.
        await(() -> rows(list) == 15);
        ListView listView = listView(list);

        // Each row is read right after scrolling to it. A View kept across a later scroll may have
        // been recycled for another task.
        View store = row(listView, 15); // task 15, a store delivery
        assertEquals("书桌", text(store, R.id.task_item_dbai_title));
        assertEquals("服务对象 何女士", text(store, R.id.task_item_address2_text));
        assertEquals("x1", text(store, R.id.task_item_count));
        assertEquals("浙江省杭州市江南大道 15 号", text(store, R.id.task_item_address3));

        View install = row(listView, 1); // task 1, a home install with four items
        assertEquals("李先生", text(install, R.id.task_item_title));
        assertEquals("待核销", text(install, R.id.task_item_daddress2));
        assertEquals("智能马桶盖 即热式 x1", text(install, R.id.task_item_order1));
        // A task with four items shows the "more" marker and the new-task tag.
        assertEquals(View.VISIBLE, install.findViewById(R.id.task_item_more).getVisibility());
        assertEquals(View.VISIBLE, install.findViewById(R.id.new_task_tag2).getVisibility());

        View milk = row(listView, 6); // task 6, a periodic delivery
        assertEquals("鲜牛奶 250ml", text(milk, R.id.task_item_title3));
        assertEquals("配送时间 2018-06-06 上午", text(milk, R.id.task_item_time));
        assertEquals("服务对象 黄女士", text(milk, R.id.task_item_target));
    }
}
