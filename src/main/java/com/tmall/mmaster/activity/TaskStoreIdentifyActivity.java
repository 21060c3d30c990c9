/*
 * Runs one store service task: it loads the task detail in the background, shows the receiver and
 * the goods, lets the worker start and finish the service, and then submits a verification code
 * with construction photos. onCreate reads the intent extras, builds the views and starts
 * TaskDetailLoader. The loaded status decides which of two panels is visible. deliveryToggle calls
 * startTask or finishTask and starts or stops location tracking under a key built from mTaskId.
 * verify posts a TaskStoreVerifyTask whose result comes back to mHandler as message 2100. Photos
 * are added and removed through onActivityResult request codes 2001 and 2002.
 */
package com.tmall.mmaster.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.AuctionsAdapter;
import com.tmall.mmaster.adapter.UploadImgGridViewAdapter;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.TaskDetailDTO;
import com.tmall.mmaster.net.dto.TaskStoreVerifiedDTO;
import com.tmall.mmaster.net.model.MsfDeliveryService;
import com.tmall.mmaster.net.task.TaskStoreVerifyTask;
import com.tmall.mmaster.util.BitmapUtils;
import com.tmall.mmaster.util.NetUtils;
import com.tmall.mmaster.widget.DialogUtils;
import com.tmall.mmaster.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店验证码确认送货
 */
public class TaskStoreIdentifyActivity extends TaskBaseActivity {
    private static final String TAG = TaskStoreIdentifyActivity.class.getSimpleName();
    private EditText codeEditText = null;
    private AuctionsAdapter auctionsAdapter;
    /**
     * Session user loaded in onCreate; its access token is passed to every service call on this
     * screen.
     */
    private MsfUserDTO mUserDTO;
    /**
     * Holds the taskId extra, which is 0 when only callApp was given. showTaskDetail then replaces
     * it with the server's id, so later calls and getTrackingKey use the loaded value.
     */
    private Long mTaskId;
    private TaskDetailDTO mTaskDetailDTO;
    private UploadImgGridViewAdapter uploadImgGridViewAdapter;
    private Handler mHandler;
    /**
     * True from a successful startTask until a successful finishTask, or when the loaded status is
     * 2. It picks the button text and which service call deliveryToggle makes.
     */
    private boolean isDelivering;
    /**
     * Makes exit open MainTabActivity and finish instead of calling back().
     */
    private boolean isFromCallApp;
    private Long mBizOrderId;
    private String mServiceCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // these two lines cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_task_store_identify);
        UTPageName = "TaskStoreIdentifyPage";
        Intent intent = getIntent();
        // A deep link (callApp) names the task by its order and service code, with no taskId.
        if (intent != null && (intent.hasExtra("taskId") || intent.hasExtra("callApp"))) {
            // Defaults to 0 when the launch came only with callApp; the server lookup then relies
            // on the order id and service code.
            mTaskId = intent.getLongExtra("taskId", 0L);
            // A size of 0 leaves the item count text as the layout defines it.
            int size = intent.getIntExtra("size", 0);
            if (size != 0) {
                ((TextView) findViewById(R.id.item_count_tv)).setText("共" + size + "件商品");
            }
            isFromCallApp = intent.getBooleanExtra("callApp", false);
            String bizOrderId = intent.getStringExtra("cap_bizOrderId");
            // Example: callApp true with cap_bizOrderId "123" gives 123. Without callApp, or with
            // no order id, the value is 0.
            mBizOrderId = isFromCallApp && bizOrderId != null ? Long.valueOf(bizOrderId) : 0L;
            mServiceCode = intent.getStringExtra("cap_serviceCode");
        }

        // The icon font must be loaded before initTitleView and initBodyView, which apply it to
        // the back button and the location icon.
        typeface = Typeface.createFromAsset(getAssets(), "tae_sdk_plugins/msficonfont.ttf");
        mUserDTO = SessionManager2.loadUserData(this);

        // The handler must exist before verify can hand it to TaskStoreVerifyTask.
        initHandler();
        // The bar stays up until showTaskDetail hides it.
        showProgressBar();
        initTitleView();
        initBodyView();
        // The loader starts last because its result writes into views that initBodyView has just
        // set up.
        new TaskDetailLoader().execute();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 2100 is the message code that verify passes to TaskStoreVerifyTask.
                    case 2100: {
                        if (msg.obj instanceof ResultSdk) {
                            ResultSdk result = (ResultSdk) msg.obj;
                            if (result.isSuccess()) {
                                markTaskDone(mTaskId);
                                DialogUtils.showAlertDialog(TaskStoreIdentifyActivity.this, "核销成功", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                            } else if (result.is("311")) {
                                DialogUtils.showAlertDialog(TaskStoreIdentifyActivity.this, result.getErrorMessage(), "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(TaskStoreIdentifyActivity.this, LoginActivity.class);
                                        if (hasActivity(intent)) {
                                            startActivity(intent);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                DialogUtils.showAlertDialog(TaskStoreIdentifyActivity.this, result.getErrorMessage());
                            }
                        }
                        // The bar is hidden for every 2100 message, even one without a ResultSdk,
                        // so the bar that verify shows is always cleared.
                        hideProgressBar();
                        break;
                    }
                }
            }
        };
    }

    private void initTitleView() {
        Button backButton = (Button) findViewById(R.id.title_left_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setTypeface(typeface);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        ((TextView) findViewById(R.id.title_tv)).setText("订单详情");
    }

    /**
     * Leaves the screen. A callApp launch opens MainTabActivity, if it resolves, before finishing;
     * a normal launch uses back().
     */
    private void exit() {
        if (isFromCallApp) {
            Intent intent = new Intent(this, MainTabActivity.class);
            if (hasActivity(intent)) {
                startActivity(intent);
            }
            finish();
        } else {
            back();
        }
    }

    private void initBodyView() {
        TextView locationTv = (TextView) findViewById(R.id.location_tv);
        locationTv.setTypeface(typeface);
        codeEditText = (EditText) findViewById(R.id.code_et);
        findViewById(R.id.code_modify_tv).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tips_tv)).setText("核销订单");
        ((TextView) findViewById(R.id.capture_tv)).setText("施工图片");
        uploadImgGridViewAdapter = new UploadImgGridViewAdapter(this, false);
        // Caps the photo grid at 10 entries and seeds it with one entry that has no path or uri
        // before any photo is chosen.
        uploadImgGridViewAdapter.maxCount = 10;
        uploadImgGridViewAdapter.addItem(null, null);
        uploadImgGridViewAdapter.notifyDataSetChanged();
        ((GridView) findViewById(R.id.images_gv)).setAdapter(uploadImgGridViewAdapter);
        auctionsAdapter = new AuctionsAdapter(this);
        ListViewForScrollView auctionsListView = (ListViewForScrollView) findViewById(R.id.auction_lv);
        // 忽略lv的点击事件
        auctionsListView.setFocusable(false);
        auctionsListView.setAdapter(auctionsAdapter);
    }

    public void callTel(View view) {
        if (mTaskDetailDTO != null && mTaskDetailDTO.getReceiverMobile() != null) {
            confirmCallTel(mTaskDetailDTO.getReceiverMobile());
        }
    }

    /**
     * Sets the button and hint text from isDelivering. It changes no visibility;
     * toggleDeliveryAndVerify does that.
     */
    public void updateDeliveryView() {
        TextView statusTv = (TextView) findViewById(R.id.status_tv);
        Button statusBtn = (Button) findViewById(R.id.status_btn);
        if (isDelivering) {
            statusBtn.setText("确认送达");
            statusTv.setText("");
        } else {
            statusBtn.setText("开始服务");
            statusTv.setText("配送开始后,消费者可以看到你的配送轨迹");
        }
    }

    /**
     * Shows exactly one panel: the verification panel (right) when true, the start/finish panel
     * (left) otherwise.
     */
    public void toggleDeliveryAndVerify(boolean isShowVerify) {
        View leftView = findViewById(R.id.left_rl);
        View rightView = findViewById(R.id.right_vg);
        if (isShowVerify) {
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
        } else {
            rightView.setVisibility(View.GONE);
            leftView.setVisibility(View.VISIBLE);
        }
    }

    public void deliveryToggle(View v) {
        // The key is read when the button is tapped, so start and stop use the id loaded at that
        // moment.
        final String trackingKey = getTrackingKey();
        if (isDelivering) {
            DialogUtils.showConfirmDialog(this, "确认完成配送吗？", "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new AsyncTask<Void, Void, ResultSdk>() {
                        @Override
                        protected ResultSdk doInBackground(Void... params) {
                            return MsfDeliveryService.getInstance().finishTask(mTaskId, mUserDTO.getAccessToken());
                        }

                        @Override
                        protected void onPostExecute(ResultSdk result) {
                            // After a finish succeeds, the screen moves to the verification panel
                            // and tracking under the same key stops. On failure the state stays as
                            // it was and the server message is shown.
                            if (result.isSuccess()) {
                                isDelivering = false;
                                toggleDeliveryAndVerify(true);
                                updateDeliveryView();
                                stopLocationService(trackingKey);
                            } else {
                                DialogUtils.showAlertDialog(TaskStoreIdentifyActivity.this, "结束配送失败（原因是：" + result.getErrorMessage() + "），请稍后再试");
                            }
                        }
                    }.execute();
                }
            });
        } else {
            DialogUtils.showConfirmDialog(this, "确认开始配送吗？", "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new AsyncTask<Void, Void, ResultSdk>() {
                        @Override
                        protected ResultSdk doInBackground(Void... params) {
                            return MsfDeliveryService.getInstance().startTask(mTaskId, mUserDTO.getAccessToken());
                        }

                        @Override
                        protected void onPostExecute(ResultSdk result) {
                            // After a start succeeds, location tracking begins and the button
                            // switches to its finish text. On failure isDelivering stays false.
                            if (result.isSuccess()) {
                                isDelivering = true;
                                updateDeliveryView();
                                startLocationService(trackingKey, mUserDTO.getAccessToken());
                            } else {
                                DialogUtils.showAlertDialog(TaskStoreIdentifyActivity.this, "开始配送失败（原因是：" + result.getErrorMessage() + "），请稍后再试");
                            }
                        }
                    }.execute();
                }
            });
        }
    }

    /**
     * Checks run in order and stop at the first that fails: network, a non-empty code, then at
     * least one grid item. Only then is the progress bar shown and the request sent, with its
     * result going to mHandler as 2100.
     */
    public void verify(View v) {
        if (!NetUtils.isNetworkConnected(this)) {
            DialogUtils.showAlertDialog(this, "需要连接网络才可以使用。");
            return;
        }
        // Trimming makes a code of only spaces count as empty.
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            DialogUtils.showAlertDialog(this, "请输入核销码");
            return;
        }
        List<String> images = uploadImgGridViewAdapter.getItems();
        if (images != null && images.size() != 0) {
            showProgressBar();
            TaskStoreVerifiedDTO dto = new TaskStoreVerifiedDTO();
            dto.setAccessToken(mUserDTO.getAccessToken());
            dto.setTaskId(mTaskId);
            dto.setIdentifyCode(code);
            dto.setImgs(images);
            new TaskStoreVerifyTask(mHandler, 2100).execute(dto);
        } else {
            DialogUtils.showAlertDialog(this, "请上传施工图");
        }
    }

    /**
     * Fetches the task detail off the main thread and applies it on the main thread in
     * onPostExecute.
     */
    private class TaskDetailLoader extends AsyncTask<Void, Void, ResultSdk<TaskDetailDTO>> {

        @Override
        protected ResultSdk<TaskDetailDTO> doInBackground(Void... params) {
            return fetchTaskDetail();
        }

        @Override
        protected void onPostExecute(ResultSdk<TaskDetailDTO> result) {
            showTaskDetail(result);
        }

        protected ResultSdk<TaskDetailDTO> fetchTaskDetail(Void... params) {
            // Sends the task id together with the deep-link order id and service code, so a task
            // can be found either by its id or by its order.
            return MsfDeliveryService.getInstance().queryTaskDetail(mTaskId, mUserDTO.getAccessToken(), mBizOrderId,
                    mServiceCode);
        }

        protected void showTaskDetail(ResultSdk<TaskDetailDTO> result) {
            hideProgressBar();
            if (result.isSuccess()) {
                if (result.getObject() != null) {
                    mTaskDetailDTO = result.getObject();
                    // Replacing the id here gives a deep-link launch, which started with 0, the
                    // real id for startTask, finishTask, verification and the tracking key.
                    mTaskId = mTaskDetailDTO.getId();
                    // Only the menDian and newRetail business types fill the screen. Any other
                    // type, or none, shows the not-found dialog and then leaves through exit.
                    if (mTaskDetailDTO.getBizType() != null && (mTaskDetailDTO.getBizType().equals("menDian") || mTaskDetailDTO.getBizType().equals("newRetail"))) {
                        ((TextView) findViewById(R.id.consumer_name_tv)).setText(mTaskDetailDTO.getReceiverName());
                        ((TextView) findViewById(R.id.auction_receiver_tv)).setText(mTaskDetailDTO.getReceiverName());
                        ((TextView) findViewById(R.id.address_tv)).setText(mTaskDetailDTO.getBuyerAddress());
                        ((TextView) findViewById(R.id.consumer_tel_tv)).setText(String.valueOf(mTaskDetailDTO.getReceiverMobile()));
                        ((TextView) findViewById(R.id.create_time_tv)).setText(mTaskDetailDTO.getAppointTimeStr());
                        ((TextView) findViewById(R.id.jhb_tv)).setText(Html.fromHtml("核销码已经发送到用户<font color=\"#4A90E2\">" + mTaskDetailDTO.getReceiverMobile() + "</font>手机中，也可以在＂手淘 - 我的淘宝 - 我的订单 - 订单详情＂中查看确认码，请在服务完成后向用户索取"));

                        // Status 1 shows the start panel. Status 2 shows the finish panel and
                        // resumes tracking. Status 3 or 4 shows the verification panel. Any other
                        // value leaves the panels as the layout defines them.
                        int status = mTaskDetailDTO.getStatus();
                        if (status == 1) {
                            toggleDeliveryAndVerify(false);
                            updateDeliveryView();
                        } else if (status == 2) {
                            isDelivering = true;
                            toggleDeliveryAndVerify(false);
                            updateDeliveryView();
                            startLocationService(getTrackingKey(), mUserDTO.getAccessToken());
                        } else if (status == 3 || status == 4) {
                            toggleDeliveryAndVerify(true);
                        }

                        if (mTaskDetailDTO.getAuctionList() != null) {
                            auctionsAdapter.setAuctionList(mTaskDetailDTO.getAuctionList());
                            auctionsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        DialogUtils.showAlertDialog(TaskStoreIdentifyActivity.this, "很抱歉，您要查看的工单不存在", "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exit();
                            }
                        });
                    }
                }
            } else {
                // A failed load shows the server message and finishes directly, without the
                // MainTabActivity step that exit takes.
                DialogUtils.showAlertDialog(TaskStoreIdentifyActivity.this, result.getErrorMessage(), "确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }

    }

    /**
     * Gives each NumberPicker found inside tp a 50dp width and a 10dp left margin.
     */
    private void resizePicker(FrameLayout tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    /**
     * Collects NumberPicker children and searches LinearLayout children recursively. The first
     * nested non-empty result is returned at once and drops any pickers gathered so far at this
     * level. Example: children [picker A, LinearLayout{B, C}] give [B, C].
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    private void resizeNumberPicker(NumberPicker np) {
        // Converts dp to pixels, so the 50dp width and 10dp margin keep their size on screens of
        // any density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BitmapUtils.dpToPx(this, 50.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(BitmapUtils.dpToPx(this, 10.0F), 0, 0, 0);
        np.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (2001 == requestCode) {

                // Request 2001 returns the photo's path in "object" and its uri in "uri"; a result
                // without a path adds nothing.
                String absolutePath = data.getStringExtra("object");
                if (absolutePath != null) {
                    Uri uri = data.getParcelableExtra("uri");
                    uploadImgGridViewAdapter.addItem(absolutePath, uri);
                    uploadImgGridViewAdapter.notifyDataSetChanged();
                    hideProgressBar();
                }
            } else if (2002 == requestCode) {
                // Request 2002 returns the index to delete, defaulting to -1. An index outside
                // 0..count-1 is ignored; for example, with 3 items an index of 3 changes nothing.
                int index = data.getIntExtra("removeImgIndex", -1);
                if (index >= 0 && index < uploadImgGridViewAdapter.getCount()) {
                    uploadImgGridViewAdapter.removeItem(index);
                    uploadImgGridViewAdapter.notifyDataSetChanged();
                    hideProgressBar();
                }
            }
        }
    }

    private String getTrackingKey() {
        // Example: task id 42 gives "StoreTask42". A null id gives an empty key, which happens
        // only when the intent had neither taskId nor callApp.
        return mTaskId != null ? "StoreTask" + mTaskId : "";
    }
}
