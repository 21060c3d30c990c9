/*
 * Shows a task page with two tabs, each hosting an embedded TaskListActivity whose "status" extra
 * selects pending ("0") or processed ("1") tasks, plus header buttons for a scanner and a popup
 * menu. onCreateView builds the title bar, then the tab host, then registers a local broadcast
 * receiver that updates a count badge on the pending tab. The fragment forwards its resume, pause
 * and destroy callbacks to a LocalActivityManager so the embedded activities follow its lifecycle.
 * It also routes activity results to the currently shown embedded activity when that activity
 * implements ActivityResultCallback.
 */
package com.tmall.mmaster.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.R;
import com.tmall.mmaster.callback.ActivityResultCallback;
import com.tmall.mmaster.net.dto.MsfUserDTO;

public class TaskFragmentPage extends BaseFragment {
    private final String TAG = TaskFragmentPage.class.getSimpleName();

    TabHost tabHost;
    /**
     * Created in initTabHost; onResume, onPause, onDestroyView and onActivityResult dereference
     * it, so onCreateView must have run before any of them.
     */
    LocalActivityManager localActivityManager;
    TabWidget tabWidget;
    /**
     * Badge container inside the pending tab's indicator, shown or hidden by the count receiver,
     * which writes the number into mListTotalCountTextView.
     */
    private View mListTotalView;
    private TextView mListTotalCountTextView;
    /**
     * Non-null only from initTaskCount until onDestroyView; it is nulled after unregistering so a
     * later onDestroyView skips the unregister.
     */
    private BroadcastReceiver mPendingTaskCountReceiver;

    MsfUserDTO userDTO;
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.task_page, null);
        userDTO = SessionManager2.loadUserData(getContext());

        // Order matters: the receiver registered by initTaskCount writes to the badge views that
        // initTabHost looks up, so the tabs must be built first.
        initTitleView();
        initTabHost(inflater, container, savedInstanceState);
        initTaskCount();
        return mMainView;
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();
        Button verifyButton = (Button)mMainView.findViewById(R.id.header_right);
        verifyButton.setTypeface(typeface);
        verifyButton.setText(R.string.icon_qr_code);
        verifyButton.setVisibility(View.VISIBLE);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ScanActivity.class);
                intent.putExtra("processBiz", true);
                if (hasActivity(intent)) {
                    getContext().startActivity(intent);
                }
            }
        });

        Button taskAddButton = (Button)mMainView.findViewById(R.id.header_right_menu);
        taskAddButton.setTypeface(typeface);
        taskAddButton.setText(R.string.icon_options);
        taskAddButton.setVisibility(View.VISIBLE);
        taskAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });
    }

    private void showPopupMenu(View view) {
        // The ContextThemeWrapper applies PopupMenuStyle to this menu only, leaving the fragment's
        // own theme unchanged.
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(getContext(), R.style.PopupMenuStyle), view);
        popupMenu.getMenuInflater().inflate(R.menu.task_page_right_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.option_terminal_menu) {
                    // 跳转新页面
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyTabActivity.class);
                    if (hasActivity(intent)) {
                        startActivity(intent);
                    }
                }

                // Returning false reports every click as unhandled, including the terminal option
                // after it has started VerifyTabActivity.
                return false;
            }
        });
    }

    private void initTabHost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabHost = (TabHost) mMainView.findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget) mMainView.findViewById(android.R.id.tabs);
        // The true flag is single mode, in which the manager keeps at most one embedded activity
        // resumed at a time.
        localActivityManager = new LocalActivityManager(getActivity(), true);
        // Must run before tabHost.setup, since the tab host starts tab activities through this
        // manager; savedInstanceState lets it restore their saved state.
        localActivityManager.dispatchCreate(savedInstanceState);
        tabHost.setup(localActivityManager);

        //待处理列表tab
        View pendingTaskListTab= inflater.inflate(R.layout.task_page_tab, null);
        TextView tabTitle = (TextView) pendingTaskListTab.findViewById(R.id.title);
        tabTitle.setText("待处理");
        mListTotalView = pendingTaskListTab.findViewById(R.id.list_total_view);
        mListTotalCountTextView = (TextView)pendingTaskListTab.findViewById(R.id.list_total_count);
        Intent intent1 = new Intent(getActivity(), TaskListActivity.class);
        // The "status" extra tells the embedded TaskListActivity which list to load; this tab uses
        // "0", the processed tab uses "1".
        intent1.putExtra("status", "0");
        // The tag passed to newTabSpec is the tabId the change listener later receives.
        tabHost.addTab(tabHost.newTabSpec("pendingTaskListTab")
                .setIndicator(pendingTaskListTab)
                .setContent(intent1));

        //已处理列表tab
        View processedTaskListTab= inflater.inflate(R.layout.task_page_tab, null);
        TextView tabTitle1 = (TextView) processedTaskListTab.findViewById(R.id.title);
        tabTitle1.setText("已处理");
        Intent intent3 = new Intent(getActivity(), TaskListActivity.class);
        intent3.putExtra("status", "1");
        tabHost.addTab(tabHost.newTabSpec("processedTaskListTab")
                .setIndicator(processedTaskListTab)
                .setContent(intent3));

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // 修改tab选中/未选中时文本的颜色
                updateTabBackground(tabHost);
            }
        });

        tabHost.setCurrentTab(0);
        // The first addTab already makes tab 0 current, and setCurrentTab returns early when the
        // index is unchanged, so the change listener does not fire; this direct call colors the
        // titles on start.
        updateTabBackground(tabHost);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing isFinishing tells the embedded activities whether the host is going away for
        // good, so they pause and destroy accordingly.
        localActivityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPendingTaskCountReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPendingTaskCountReceiver);
            mPendingTaskCountReceiver = null;
        }
        localActivityManager.dispatchDestroy(getActivity().isFinishing());
    }

    /**
     * 根据当前选中的tab设置各tab标题的文本颜色
     */
    private void updateTabBackground(TabHost inTabHost){
        // Child index matches tab index because each addTab appends one indicator; with tab 1
        // current, child 0 gets text_ff37554c and child 1 gets text_ff1e90f4.
        for(int i=0;i<inTabHost.getTabWidget().getChildCount();i++){
            View view = inTabHost.getTabWidget().getChildAt(i);
            if(inTabHost.getCurrentTab()==i){
                ((TextView)view.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.text_ff1e90f4));
            }else{
                ((TextView)view.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.text_ff37554c));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the activity of the current tab receives the result; if it does not implement
        // ActivityResultCallback, the result goes nowhere.
        Activity activity = localActivityManager.getCurrentActivity();
        if (activity instanceof ActivityResultCallback) {
            ((ActivityResultCallback)activity).onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initTaskCount() {
        final class PendingTaskCountBroadcastReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "count" extra reads as 0. A count of 3 shows "3" and makes the badge
                // visible; 0 or a negative value hides the badge and leaves the old text
                // unchanged.
                int count = intent.getIntExtra("count", 0);
                if (count > 0) {
                    mListTotalCountTextView.setText(String.valueOf(count));
                    mListTotalView.setVisibility(View.VISIBLE);
                } else {
                    mListTotalView.setVisibility(View.GONE);
                }
            }
        }

        // The receiver is registered every time the view is created and unregistered when the
        // view is destroyed.
        mPendingTaskCountReceiver = new PendingTaskCountBroadcastReceiver();
        // LocalBroadcastManager delivers only intents broadcast inside this app's process with the
        // action com.tmall.mmaster.PendingTaskCount.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mPendingTaskCountReceiver,
                        new IntentFilter("com.tmall.mmaster.PendingTaskCount"));
    }
}
