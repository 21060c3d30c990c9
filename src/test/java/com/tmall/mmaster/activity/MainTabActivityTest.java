package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.webview.ExploreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainTabActivityTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startGateway();
        MsfUserDTO user = new MsfUserDTO();
        user.setMobile("13800000000");
        user.setName("张师傅");
        user.setAccessToken("token-13800000000");
        SessionManager2.saveUserData(user, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void tabs() throws Exception {
        org.robolectric.util.ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
        MainTabActivity main = AppDriver.launch(MainTabActivity.class, new Intent());
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        dump(main.getWindow().getDecorView(), "");
        System.out.println("tabs " + tabs.getTabWidget().getChildCount() + " " + tabs.getCurrentTabTag());
        AppDriver.run(3000);
        TaskFragmentPage page = (TaskFragmentPage) main.getSupportFragmentManager().findFragmentByTag("任务");
        System.out.println("page " + page);
        TabHost inner = page.getView().findViewById(android.R.id.tabhost);
        Activity list = page.localActivityManager.getActivity("pendingTaskListTab");
        System.out.println("inner " + inner.getTabWidget().getChildCount() + " outer " + tabs.getTabWidget().getChildCount() + " " + tabs.getTabWidget() + " " + main.findViewById(android.R.id.tabs));
        System.out.println("list " + list);
        ListView lv = list.findViewById(android.R.id.list);
        System.out.println("count " + lv.getAdapter().getCount());
        TextView badge = page.getView().findViewById(R.id.list_total_count);
        System.out.println("badge " + badge.getText());
    }
}
