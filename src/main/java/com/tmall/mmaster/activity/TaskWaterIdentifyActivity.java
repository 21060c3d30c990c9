/*
 * Shows one water-delivery task and lets the courier start the delivery, finish it, or report it
 * as not delivered. onCreate reads the task id from the intent and loads the user session. It then
 * runs TaskDetailLoader, which fetches the task detail off the UI thread and fills the views; a
 * detail whose bizType is not "water_delivery" gets a no-permission alert that leaves the screen.
 * The isDelivering flag decides what deliveryToggle does and what updateDeliveryView shows; it is
 * set when the loaded status is 2 or after a successful start call. callTel and deliveryLater need
 * mTaskDetailDTO from the loader and return without acting until it is set.
 */
package com.tmall.mmaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.AuctionsAdapter;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.TaskDetailDTO;
import com.tmall.mmaster.net.model.MsfDeliveryService;
import com.tmall.mmaster.widget.DialogUtils;
import com.tmall.mmaster.widget.ListViewForScrollView;
import com.tmall.mmaster.widget.WheelView;

public class TaskWaterIdentifyActivity extends TaskBaseActivity {
    private static final String TAG = TaskWaterIdentifyActivity.class.getSimpleName();
    private MsfUserDTO mUserDTO;
    private TaskDetailDTO mTaskDetailDTO;
    /**
     * Stays null when the intent has no "taskId" extra; getTrackingKey then returns an empty key.
     */
    private Long mTaskId;
    private AuctionsAdapter auctionsAdapter;
    /**
     * False until the loaded status is 2 or a start call succeeds; it picks the branch in
     * deliveryToggle and the texts in updateDeliveryView.
     */
    private boolean isDelivering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_wait_two);
        UTPageName = "TaskWaterIdentifyPage";
        Intent intent = getIntent();
        // Without the extra, mTaskId stays null; getLongExtra's default of 0 applies only when the
        // key exists but holds no long.
        if (intent != null && intent.hasExtra("taskId")) {
            mTaskId = intent.getLongExtra("taskId", 0);
        }
        // mUserDTO supplies the access token for every service call in this class, so it is read
        // before the loader starts.
        mUserDTO = SessionManager2.loadUserData(this);
        // The progress bar stays up until applyTaskDetail hides it after the load returns.
        showProgressBar();
        initTitleView();

        // The adapter is attached empty here; applyTaskDetail fills it with the auction list later
        // and refreshes it.
        auctionsAdapter = new AuctionsAdapter(this);
        ListViewForScrollView v = (ListViewForScrollView) findViewById(R.id.auctionsView);
        v.setFocusable(false);
        v.setAdapter(auctionsAdapter);
        ((TextView)findViewById(R.id.iconLocation)).setTypeface(typeface);
        // 下载数据
        new TaskDetailLoader().execute(new Void[0]);
    }

    private void initTitleView() {
        Button backButton = (Button) findViewById(R.id.title_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setTypeface(typeface);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ((TextView)findViewById(R.id.title)).setText(R.string.waiting_6);
    }

    private void exit() {
        back();
    }

    /**
     * The task is a raw AsyncTask, so its Object parameters and results are cast back to the Void
     * array and ResultSdk types it actually uses.
     */
    private class TaskDetailLoader extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadTaskDetail((Void[])objects);
        }
        @Override
        protected void onPostExecute(Object result) {
            applyTaskDetail((ResultSdk<TaskDetailDTO>)result);
        }
        // 下载数据的主方法
        protected ResultSdk<TaskDetailDTO> loadTaskDetail(Void... params) {
            // Queries by the current task id and session token, passing 0 and null as the last two
            // arguments.
            ResultSdk<TaskDetailDTO> taskDetail = MsfDeliveryService.getInstance().queryTaskDetail(mTaskId, mUserDTO.getAccessToken(), Long.valueOf(0), null);
            return taskDetail;
        }
        protected void applyTaskDetail(ResultSdk<TaskDetailDTO> result) {
            hideProgressBar();
            // A success with a null object shows nothing more, and the progress bar has already
            // been hidden.
            if (result.isSuccess()) {
                if (result.getObject() != null) {
                    mTaskDetailDTO = result.getObject();
                    // Only water_delivery tasks are handled here; a null or other bizType shows a
                    // no-permission alert whose button leaves through exit().
                    if (mTaskDetailDTO.getBizType() == null || !mTaskDetailDTO.getBizType().equals("water_delivery")) {
                        DialogUtils.showResourceAlert(TaskWaterIdentifyActivity.this, R.string.have_no_permission, R.string.notice, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface pDialog, final int pWhich) {
                                pDialog.dismiss();
                                exit();
                            }
                        });
                    } else {
                        ((TextView)findViewById(R.id.receiver_name)).setText(mTaskDetailDTO.getReceiverName());
                        ((TextView)findViewById(R.id.trade_id)).setText(mTaskDetailDTO.getWorkCardId());
                        ((TextView)findViewById(R.id.user_name)).setText(mTaskDetailDTO.getReceiverName());
                        ((TextView)findViewById(R.id.user_address)).setText(mTaskDetailDTO.getBuyerAddress());
                        ((TextView)findViewById(R.id.user_tel)).setText(String.valueOf(mTaskDetailDTO.getReceiverMobile()));
                        ((TextView)findViewById(R.id.appoint_time)).setText(mTaskDetailDTO.getAppointTimeStr());
                        // 正在配送的情况下
                        int taskStatus = mTaskDetailDTO.getStatus();
                        // Status 1 shows the start state with isDelivering still false. Status 2
                        // marks the task as already in delivery and starts tracking again under
                        // the same key. Any other status leaves the button and hint untouched.
                        if (taskStatus == 1) {
                            updateDeliveryView();
                        } else if (taskStatus == 2) {
                            isDelivering = true;
                            updateDeliveryView();

                            startLocationService(getTrackingKey(), mUserDTO.getAccessToken());
                        }

                        // A null auction list leaves the adapter empty.
                        if(mTaskDetailDTO.getAuctionList() != null) {
                            auctionsAdapter.setAuctionList(mTaskDetailDTO.getAuctionList());
                            auctionsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // A failed query shows the server's error message, and dismissing it closes the
                // activity with finish().
                DialogUtils.showAlertDialog(TaskWaterIdentifyActivity.this, result.getErrorMessage(),
                        getString(R.string.know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            }
        }
    }

    public void callTel(View view) {
        // Returns quietly before the detail has loaded or when no mobile number is known.
        if ((mTaskDetailDTO == null) || (mTaskDetailDTO.getReceiverMobile() == null)) {
            return;
        }
        confirmCallTel(mTaskDetailDTO.getReceiverMobile());
    }

    /**
     * Sets the deliver button text and hint from isDelivering; the route icon is only ever made
     * visible here, never hidden again.
     */
    public void updateDeliveryView() {
        TextView hint = (TextView) findViewById(R.id.hint);
        Button deliver = (Button) findViewById(R.id.deliver);

        if (isDelivering) {
            deliver.setText(R.string.deliver_finished);
            findViewById(R.id.iconRoute).setVisibility(View.VISIBLE);
            hint.setText("商品配送中，消费者可以看到你的配送轨迹");
        } else {
            deliver.setText(R.string.deliver_start);
            hint.setText("配送开始后,消费者可以看到你的配送轨迹");
        }
    }

    public void deliveryToggle(View view) {
        // The key is read once and captured by the callbacks, so the start and stop calls use the
        // same key, e.g. "WaterTask42" for task 42.
        final String trackingKey = getTrackingKey();
        if (isDelivering) {
            DialogUtils.showConfirmDialog(this, getString(R.string.sure_finish_delivery),
                    getString(R.string.know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both coordinates start at 0 and 0 counts as no fix. A missing mLocationDTO,
                    // or a fix with either coordinate exactly 0, ends here with a toast.
                    double longitude = 0, latitude = 0;
                    if (mLocationDTO != null) {
                        latitude = mLocationDTO.getLatitude();
                        longitude = mLocationDTO.getLongitude();
                    }
                    // 结束配送需要定位信息
                    if (latitude == 0 || longitude == 0) {
                        DialogUtils.showToast(TaskWaterIdentifyActivity.this,
                                "无法获得定位信息，请稍后重试");
                        return;
                    }

                    // This network call runs on a background thread; its result is handled on the
                    // UI thread.
                    final double finishLongitude = longitude, finishLatitude = latitude;
                    // The coordinates were copied into final locals just above so this anonymous
                    // task can capture them.
                    new AsyncTask<Void, Void, ResultSdk>() {
                        @Override
                        protected ResultSdk doInBackground(Void... params) {
                            return MsfDeliveryService.getInstance().finishTaskAt(mTaskId, mUserDTO.getAccessToken(), finishLongitude, finishLatitude);
                        }
                        @Override
                        protected void onPostExecute(ResultSdk result) {
                            if (result.isSuccess()) {
                                // On success the task is marked done and tracking stops before the
                                // finished alert; exit() runs only after the user dismisses that
                                // alert.
                                markTaskDone(mTaskId);

                                stopLocationService(trackingKey);
                                DialogUtils.showResourceAlert(TaskWaterIdentifyActivity.this, R.string.finished, R.string.notice,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface pDialog, final int pWhich) {
                                                pDialog.dismiss();
                                                exit();
                                            }
                                        });
                            } else {
                                // On failure isDelivering stays true, so pressing the button again
                                // retries the finish.
                                DialogUtils.showAlertDialog(TaskWaterIdentifyActivity.this, "结束配送失败（原因是：" + result.getErrorMessage() + "），请稍后再试");
                            }
                        }
                    }.execute();
                }
            });
        } else {
            DialogUtils.showConfirmDialog(this, getString(R.string.sure_start_delivery),
                    getString(R.string.know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Starting needs no location fix. isDelivering is set, the view switched and
                    // tracking begun only after the server accepts the start.
                    new AsyncTask<Void, Void, ResultSdk>() {
                        @Override
                        protected ResultSdk doInBackground(Void... params) {
                            return MsfDeliveryService.getInstance().startTask(mTaskId, mUserDTO.getAccessToken());
                        }
                        @Override
                        protected void onPostExecute(ResultSdk result) {
                            if (result.isSuccess()) {
                                isDelivering = true;
                                updateDeliveryView();
                                // 开始配送，追踪定位信息
                                startLocationService(trackingKey, mUserDTO.getAccessToken());
                            } else {
                                DialogUtils.showAlertDialog(TaskWaterIdentifyActivity.this,
                                        "开始配送失败（原因是：" + result.getErrorMessage() + "），请稍后再试");
                            }
                        }
                    }.execute();
                }
            });
        }
    }

    public void deliveryLater(View view) {
        AlertDialog.Builder builder = DialogUtils.createBuilder(this, true);
        View layout = getLayoutInflater().inflate(R.layout.dialog_wheel_view, null);
        layout.findViewById(R.id.nowSelectText).setVisibility(View.GONE);
        final WheelView wheelView = (WheelView) layout.findViewById(R.id.wheelView);
        // Nothing happens until the detail has loaded.
        if (mTaskDetailDTO == null) {
            return;
        }
        // The wheel offers the cancel reasons that came with the task detail.
        wheelView.setItems(mTaskDetailDTO.getCancelReasons());
        builder.setView(layout);
        builder.setTitle("请选择未送达原因");

        builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                // The selection is read when the positive button is pressed, not when the dialog
                // opens.
                final String reason = wheelView.getSeletedItem();
                new AsyncTask<Void, Void, ResultSdk>() {
                    @Override
                    protected ResultSdk doInBackground(Void... params) {
                        // The chosen reason is sent to the server as a comment on this task.
                        return MsfDeliveryService.getInstance().addComment(mTaskId, mUserDTO.getAccessToken(),
                                reason);
                    }
                    @Override
                    protected void onPostExecute(ResultSdk result) {
                        if (result.isSuccess()) {
                            // 修改任务的状态值，表示任务已完成
                            markTaskDone(mTaskId);

                            // 停止位置追踪
                            stopLocationService(getTrackingKey());

                            // 取消对话框，结束本界面
                            dialog.dismiss();
                            // This path closes the screen with finish() directly instead of going
                            // through exit().
                            finish();
                        } else {
                            // On failure only an alert is shown; the task stays open and tracking
                            // continues.
                            DialogUtils.showAlertDialog(TaskWaterIdentifyActivity.this, "操作失败（原因是：" +
                                    result.getErrorMessage() + "），请稍后再试");
                        }
                    }
                }.execute();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling sends no request and leaves the task state unchanged.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // 获取追踪标识
    private String getTrackingKey() {
        // Builds "WaterTask" followed by the id, e.g. "WaterTask42"; without an id it returns an
        // empty string.
        return mTaskId != null ? "WaterTask" + mTaskId : "";
    }
}
