package com.tmall.mmaster.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

/**
 * Drives the main screen for the tests of its tabs: the task page's lists
 * (the tabs run on the platform's TabHost: see RealTabHost).
 */
public final class MainTabDriver {

    private MainTabDriver() {
    }

    /** Starts the main screen as the login screen does. */
    public static ActivityController<MainTabActivity> start() {
        // setup() takes the screen through create, start, resume and visible.
        return Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)).setup();
    }

    public static TaskFragmentPage taskPage(MainTabActivity main) {
        return (TaskFragmentPage) main.getSupportFragmentManager().findFragmentByTag("任务");
    }

    /** Shows the task page's tab ("pendingTaskListTab", "processedTaskListTab") and gives its list. */
    public static TaskListActivity list(MainTabActivity main, String tab) {
        TaskFragmentPage page = taskPage(main);
        // A tab's activity is started when its tab is shown, so select it first; getActivity can
        // give null for a tab never shown.
        page.tabHost.setCurrentTabByTag(tab);
        return (TaskListActivity) page.localActivityManager.getActivity(tab);
    }

    public static ListView listView(TaskListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.tasks_list_view)).getRefreshableView();
    }

    /** The rows the list shows (its header row aside). */
    public static int rows(TaskListActivity list) {
        // The pull-to-refresh view adds one header row to the adapter, so an empty list gives 0.
        return listView(list).getAdapter().getCount() - 1;
    }

    /** Runs the main looper, letting the gateway answer, until done; fails if it never is. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // AppDriver.await gives false when the condition never held within its time.
        if (!AppDriver.await(done)) {
            throw new AssertionError("timed out");
        }
    }

    /** Pulls the list down (at its top) or, scrolled to its end, up, as a finger would. */
    public static void pull(TaskListActivity list, boolean down) {
        PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.tasks_list_view);
        ListView listView = view.getRefreshableView();
        // first scroll to the top (or the end), as far as the list goes
        for (int i = 0; i < 100 && listView.canScrollVertically(down ? -1 : 1); i++) {
            listView.scrollListBy(down ? -view.getHeight() : view.getHeight());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The gesture starts mid-view and moves 5 × 60 = 300 px, downward for a pull down and
        // upward for a pull up.
        float y = view.getHeight() / 2f;
        float step = down ? 60 : -60;
        // All events share one down time; their event times rise by 10 ms, with the up at +60.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 100, y + 5 * step, 0));
    }

    /** The worker's tasks in the server's state: pending ("0") or processed ("1"). */
    public static int tasks(GatewayServer server, String status) {
        int count = 0;
        // The gateway thread changes this state, so it is read under its lock.
        synchronized (server.state()) {
            for (JsonNode task : server.state().path("tasks")) {
                if (task.path("worker").asText().equals(AppDriver.WORKER)
                        && (task.path("taskStatus").asInt() == 0) == "0".equals(status)) {
                    count++;
                }
            }
        }
        return count;
    }
}
