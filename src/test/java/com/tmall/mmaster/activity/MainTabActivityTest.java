package com.tmall.mmaster.activity;

import static com.tmall.mmaster.activity.MainTabDriver.await;
import static com.tmall.mmaster.activity.MainTabDriver.list;
import static com.tmall.mmaster.activity.MainTabDriver.rows;
import static com.tmall.mmaster.activity.MainTabDriver.tasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.webview.ExploreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.GatewayServer;

/** The main screen: its three tabs, the task page's two lists and the pending-count badge. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        // The token is built from the same worker whose tasks tasks() counts.
        AppDriver.logIn("token-" + AppDriver.WORKER);
    }

    @After
    public void tearDown() {
        server.stop();
        AppDriver.logOut();
    }

    @Test
    public void theTabsAreTasksDiscoverMineAndTheTaskPageListsTheWorkersTasks() throws Exception {
        MainTabActivity main = MainTabDriver.start().get();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        String[] titles = {"任务", "发现", "我的"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
        }
        assertEquals("任务", tabs.getCurrentTabTag());

        TaskListActivity pending = list(main, "pendingTaskListTab");
        int pendingCount = tasks(server, "0");
        // A list shows at most 15 rows at first: 20 pending tasks give 15 rows.
        await(() -> rows(pending) == Math.min(15, pendingCount));
        View page = MainTabDriver.taskPage(main).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.list_total_view).getVisibility());
        // The badge shows the full count, e.g. 20, not the 15 rows shown.
        assertEquals(String.valueOf(pendingCount),
                ((TextView) page.findViewById(R.id.list_total_count)).getText().toString());

        TaskListActivity processed = list(main, "processedTaskListTab");
        // Counted on every poll, because the gateway's state may change while waiting.
        await(() -> rows(processed) == Math.min(15, tasks(server, "1")));
        // Without this the wait above would also pass with no processed tasks, as 0 rows against
        // 0.
        assertTrue(tasks(server, "1") > 0);

        tabs.setCurrentTab(1);
        // Lets the tab switch add its fragment before it is looked up by tag.
        AppDriver.run(200);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("发现") instanceof ExploreFragment);
        tabs.setCurrentTab(2);
        AppDriver.run(200);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("我的") instanceof MineFragmentPage);
    }
}
