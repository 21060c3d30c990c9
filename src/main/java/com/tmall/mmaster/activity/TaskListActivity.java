/*
 * Shows a pull-to-refresh list of tasks fetched page by page for the status passed in the
 * launching intent, where status "0" marks the pending page, which also offers a complete-all
 * button. Each onStart resets to page one and runs LoadTasksTask, while pulling up raises pageNum
 * and sets nowState so the next result is appended instead of replacing the list. Tapping a row
 * opens an identify or detail screen chosen from the task's business type and start status, and
 * isTaskOpened blocks repeat taps until onResume clears it. On return, onResume applies a task
 * bundle left in MasterApplication to the pending list.
 */
package com.tmall.mmaster.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.adapter.TaskListAdapter;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.TaskDetailDTO;
import com.tmall.mmaster.net.dto.TaskListDTO;
import com.tmall.mmaster.net.model.TaskListModel;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.widget.DialogUtils;

import java.util.Map;

/**
 * 待处理或已处理任务列表<br>
 * 根据参数status判断<br>
 * status=0：待处理任务列表<br>
 */
public class TaskListActivity extends BaseActivity {

    static final int MENU_MANUAL_REFRESH = 0;

    static final int MENU_DISABLE_SCROLL = 1;

    private PullToRefreshListView mPullRefreshListView;

    private TaskListAdapter mTaskListAdapter;

    /**
     * Page index sent to queryTaskList; loadFirstPage sets it to 1, and a pull-up raises it only
     * while isFoot is false.
     */
    private int pageNum;

    /**
     * onPostExecute reads this to choose between replacing and appending rows, and to pick the
     * failure branch.
     */
    private int nowState = 0; // 0刷新，1添加

    private View noDataTipView; // 无数据展示

    private String mStatus; // 任务状态，"0"为待处理

    private View allCompleteBtnView = null; // 任务结束按钮

    /**
     * Set when an appended page fails; while true, pull-up shows a toast and requests the current
     * page again with unchanged state.
     */
    private boolean isFoot = false;

    private boolean isPendingPage = false; // 是否为待处理页面

    /**
     * Guards against opening several screens from quick repeated taps; cleared on a blocked tap,
     * on an unmatched route, and in onResume.
     */
    private boolean isTaskOpened = false;

    /**
     * Session user loaded in onCreate; its access token goes with every request.
     */
    private MsfUserDTO mUserDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_task_list);
        isFoot = false;


        mUserDTO = SessionManager2.loadUserData(this);

        noDataTipView = findViewById(R.id.layout_task_list_no_data);
        ((TextView) findViewById(R.id.img_task_list_no_data)).setTypeface(LogUtils.loadIconFont(this));

        Intent intent = getIntent();
        // Without a status extra, mStatus stays null, the page counts as processed, and null is
        // passed as the status to queryTaskList.
        if (intent.hasExtra("status")) {
            mStatus = intent.getStringExtra("status");
            isPendingPage = mStatus.equals("0");

        }

        UTPageName = isPendingPage ? "PendingTaskListPage" : "ProcessedTaskListPage";

        // Depends on isPendingPage, so it has to run after the intent extra is read.
        initAllComplete();

        // init listview
        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.tasks_list_view);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after page 2 loads, a pull-up sets nowState to 1 and requests page
                // 3.
                if (!isFoot) {
                    nowState = 1;
                    pageNum++;
                } else {
                    DialogUtils.showToast(TaskListActivity.this, "已经是最后一条");
                }
                // Runs even when isFoot is true, so the indicator is always completed by
                // onPostExecute.
                new LoadTasksTask().execute();
            }

        });

        /**
         * Add Context-Menu support
         */
        ListView listView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(listView);

        mTaskListAdapter = new TaskListAdapter(this);
        // The adapter learns the page type before any rows arrive.
        mTaskListAdapter.setPendingPage(isPendingPage);
        listView.setAdapter(mTaskListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isTaskOpened){
                    return;
                }
                isTaskOpened = true;

                // List positions are one ahead of adapter indexes, so the row at position 1 is
                // item 0.
                TaskDetailDTO taskDetailDTO = mTaskListAdapter.getItem(position - 1);

                // A null type becomes "" because switching on a null String throws
                // NullPointerException.
                String bizType = taskDetailDTO.getBizType() != null ? taskDetailDTO.getBizType() : "";

                // Status 0 means the task has not started; such tasks usually go to an identify
                // screen and started ones to the common detail screen.
                boolean isStartIdentify = taskDetailDTO.getTaskStatus() == 0;
                // 未开始的定期达任务与已开始的jc_install任务不可打开
                if (isStartIdentify && bizType.equals("period_delivery") || !isStartIdentify && bizType.equals("jc_install")) {
                    isTaskOpened = false;
                    return;
                }
                Intent intent = new Intent();
                switch (bizType) {
                    // 门店
                    case "menDian":
                    case "newRetail":
                        intent.setClass(TaskListActivity.this, isStartIdentify ? TaskStoreIdentifyActivity.class : TaskCommonDetailActivity.class);
                        break;
                    case "appliance":
                        intent.setClass(TaskListActivity.this, isStartIdentify ? TaskElectricalIdentifyActivity.class : TaskCommonDetailActivity.class);
                        break;
                    case "water_delivery":
                        intent.setClass(TaskListActivity.this, isStartIdentify ? TaskWaterIdentifyActivity.class : TaskCommonDetailActivity.class);
                        break;
                    case "service_install":
                        intent.setClass(TaskListActivity.this, isStartIdentify ? TaskCommonIdentifyActivity.class : TaskCommonDetailActivity.class);
                        break;
                    // 定期达
                    case "period_delivery":
                        intent.setClass(TaskListActivity.this, TaskCommonDetailActivity.class);
                        break;
                    case "shoppe_clothes":
                        Map<String, String> customInfo = taskDetailDTO.getCustomInfo();
                        // Without customInfo, or when onSiteVersion is not "2", workCardStatus "1"
                        // picks the in-time identify screen and any other value the in-time detail
                        // screen.
                        if (customInfo == null || !"2".equals(customInfo.get("onSiteVersion"))) {
                            intent.setClass(TaskListActivity.this, taskDetailDTO.getWorkCardStatus().equals("1") ? TaskInTimeIdentifyActivity.class : TaskInTimeDetailActivity.class);
                            break;
                        }
                        String route = taskDetailDTO.getRoute() != null ? taskDetailDTO.getRoute() : "";
                        // A route other than the three listed opens nothing and releases the open
                        // guard.
                        switch (route) {
                            // This route opens nothing either and frees the guard.
                            case "updateWorkcard":
                                isTaskOpened = false;
                                return;
                            case "verify":
                                intent.setClass(TaskListActivity.this, TaskCommonIdentifyActivity.class);
                                break;
                            case "workcardDetail":
                                intent.setClass(TaskListActivity.this, TaskCommonDetailActivity.class);
                                break;
                            default:
                                isTaskOpened = false;
                                return;
                        }
                        break;
                    default:
                        intent.setClass(TaskListActivity.this, isStartIdentify ? TaskIdentifyActivity.class : TaskCommonDetailActivity.class);
                        break;
                }
                intent.putExtra("taskDetailDTO", taskDetailDTO);
                intent.putExtra("taskId", taskDetailDTO.getId());
                intent.putExtra("workCardId", taskDetailDTO.getWorkCardId());
                intent.putExtra("bizType", taskDetailDTO.getBizType());
                // "size" is only present when the task has auctions, so receivers cannot count on
                // it.
                if (taskDetailDTO.getAuctions() != null) {
                    intent.putExtra("size", taskDetailDTO.getAuctions().size());
                }

                // isTaskOpened stays true until onResume runs again.
                startActivity(intent);
            }
        });

    }

    /**
     * Clears the rows and isFoot before fetching, so the list is empty during the request and
     * appending works again afterwards.
     */
    private void loadFirstPage() {
        showProgressBar();
        nowState = 0;
        pageNum = 1;
        isFoot = false;
        mTaskListAdapter.clear();
        mTaskListAdapter.notifyDataSetChanged();
        new LoadTasksTask().execute();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible, including on return from a task screen, so
        // the list is fetched again then.
        loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isTaskOpened = false;

        // 如果是在待处理列表中，用详情页返回的任务数据更新列表
        if (isPendingPage) {
            // The bundle is cleared after use so the same update is applied once.
            Bundle bundle = MasterApplication.getInstance().getTaskBundle();
            if (bundle != null) {
                // 更新任务数和界面
                mTaskListAdapter.updateTaskDetail(bundle);
                MasterApplication.getInstance().setTaskBundle(null);

                // 若待处理列表没有数据，加入无数据提示
                if (mTaskListAdapter.getTotal() == 0) {
                    noDataTipView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * On the processed page the button stays null, which the null checks in the tasks rely on.
     */
    private void initAllComplete(){
        // 全部完成按钮
        if(isPendingPage){
            allCompleteBtnView = findViewById(R.id.btn_all_completed);
            // 全部完成
            allCompleteBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogUtils.showConfirmDialog(TaskListActivity.this, R.string.dialog_finish_all_title,R.string.btn_confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //点击全部完成
                                    allCompleteBtnView.setEnabled(false);
                                    new CompleteAllTask().execute();
                                }
                            });
                }
            });
        }
    }


    /**
     * 加载任务列表
     */
    private class LoadTasksTask extends AsyncTask<Void, Void, ResultSdk<TaskListDTO>> {

        @Override
        protected ResultSdk<TaskListDTO> doInBackground(Void... params) {
            // Reads pageNum and mStatus when the worker thread runs, not when the task was
            // created.
            ResultSdk<TaskListDTO> resultSdk = TaskListModel.getInstance().queryTaskList(pageNum, mStatus,
                    mUserDTO.getAccessToken());

            // 更新任务数
            if (isPendingPage && resultSdk.isSuccess() && resultSdk.getObject() != null) {
                // The total is stored only for the pending page and only on a successful, non-null
                // result.
                mTaskListAdapter.setTotal(resultSdk.getObject().getTotal());
            }

            return resultSdk;
        }

        @Override
        protected void onPostExecute(ResultSdk<TaskListDTO> result) {
            hideProgressBar();
            if (result.isSuccess()) {
                noDataTipView.setVisibility(View.GONE);

                // 全部完成按钮显示
                boolean isAllCompleteVisible = false;
                TaskListDTO taskListDTO = result.getObject();

                // 全部完成按钮显示
                if(taskListDTO.isShowCompleteAllButton() && taskListDTO.getList().size()>0){
                    isAllCompleteVisible = true;
                }

                if (nowState == 0) {
                    mTaskListAdapter.refresh(taskListDTO.getList());
                } else if (nowState == 1) {
                    mTaskListAdapter.add(taskListDTO.getList());
                }
                mTaskListAdapter.notifyDataSetChanged();

                if (allCompleteBtnView != null) {
                    allCompleteBtnView.setVisibility(isAllCompleteVisible ? View.VISIBLE : View.GONE);
                }
            } else {
                // A failed first page shows the server message in the empty panel; a failed append
                // only marks the end of the list and keeps the raised pageNum.
                if (nowState == 0) {
                    TextView tipView = (TextView)findViewById(R.id.text_no_data_description);
                    tipView.setText(result.getErrorMessage());
                    noDataTipView.setVisibility(View.VISIBLE);
                    // 全部完成按钮隐藏
                    if (allCompleteBtnView != null) {
                        allCompleteBtnView.setVisibility(View.GONE);
                    }
                } else if (nowState == 1) {
                    isFoot = true;
                }
            }
            // Ends the pull indicator on both success and failure.
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }

    }


    private class CompleteAllTask extends AsyncTask<Void, Void, ResultSdk<String> > {

        @Override
        protected ResultSdk<String> doInBackground(Void... params) {
            // Runs on a worker thread with the session token; onPostExecute hands the result back
            // on the main thread.
            return TaskListModel.getInstance().completeAllTasks(mUserDTO.getAccessToken());

        }

        @Override
        protected void onPostExecute(ResultSdk<String> result) {

            onCompleteAllResult(result);
        }

        /**
         * 处理全部完成的结果
         */
        protected void onCompleteAllResult(ResultSdk<String> result){
            //回调设置按钮可点击
            if (allCompleteBtnView != null) {
                // Enabled again whatever the outcome, so the user can retry.
                allCompleteBtnView.setEnabled(true);
            }

            if(result.isSuccess()){
                DialogUtils.showAlertDialog(TaskListActivity.this, R.string.dialog_finish_all_success,
                        R.string.btn_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The list reloads only after the user dismisses the success
                                // dialog.
                                loadFirstPage();
                            }
                        });
            }else{
                // On failure the server message is shown and the list is left as it was.
                DialogUtils.showAlertDialog(TaskListActivity.this, result.getErrorMessage());
            }

        }

    }

}
