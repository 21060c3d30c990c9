/*
 * Shows one service task, in which a worker attaches photos, an optional price and a memo, then
 * finishes the service, returns it to the factory or closes it. onCreate reads the task ids from
 * the intent and fills the body from any serialized detail. LoadTaskDetailTask then fetches the
 * detail in the background and rejects any task whose bizType is not "shoppe_clothes". All three
 * action buttons use validateForm and attachBaseData to build an MsfUpdateServiceRequest.
 * UpdateServiceTask dispatches that request by an int code and, on success, replaces this screen
 * with TaskInTimeDetailActivity. When bizOrderType is "2" and the price is above zero, a code must
 * first be scanned through ScanActivity, and onActivityResult then re-enters the same action.
 */
package com.tmall.mmaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.UploadImgGridViewAdapter;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.TaskDetailDTO;
import com.tmall.mmaster.net.model.MsfDeliveryService;
import com.tmall.mmaster.net.model.WorkCardModel;
import com.tmall.mmaster.net.request.MsfUpdateServiceRequest;
import com.tmall.mmaster.util.NetUtils;
import com.tmall.mmaster.widget.DialogUtils;

import java.util.List;

public class TaskInTimeIdentifyActivity extends BaseActivity {

    /**
     * Assigned once the background query returns a non-null object; while it is null, validateForm
     * returns false and callTel does nothing, so no action can be submitted.
     */
    private TaskDetailDTO mTaskDetailDTO;
    /**
     * These three stay null when the intent has no "taskId" extra; if "taskId" is present but the
     * other keys are absent, mBizOrderId falls back to 0 and mServiceCode to null.
     */
    private Long mTaskId;
    private Long mBizOrderId;
    private String mServiceCode;
    private MsfUserDTO mUserDTO;
    /**
     * The action button last pressed; it is disabled while an update request is running and
     * re-enabled by UpdateServiceTask only on failure, because success finishes the activity.
     */
    private View curBtnView;
    /**
     * Filled only from the ScanActivity result (request 3000) and copied into each request through
     * setCode; nothing in this class clears it, so one scan serves every later action.
     */
    private String miaoJieCode;

    private UploadImgGridViewAdapter uploadImgGridViewAdapter;
    /**
     * Kept so that UpdateServiceTask can dismiss the reason dialog after a successful close, and
     * the dialog stays open while the request is running.
     */
    private AlertDialog closeReasonDialog;


    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_in_time_indentify);
        UTPageName = "TaskInTimeIdentifyPage";

        //获取传递过来的参数
        Intent intent = getIntent();
        // The bizOrderId and serviceCode extras are read only when a taskId was passed.
        if (intent != null && intent.hasExtra("taskId")) {
            mTaskId = intent.getLongExtra("taskId", 0L);
            mBizOrderId = intent.getLongExtra("cap_bizOrderId", 0L);
            mServiceCode = intent.getStringExtra("cap_serviceCode");
        }

        this.typeface = Typeface.createFromAsset(this.getAssets(), "tae_sdk_plugins/msficonfont.ttf");
        mUserDTO = SessionManager2.loadUserData(this);

        // The progress bar stays up until LoadTaskDetailTask.handleResult hides it, whether the
        // query succeeds or fails.
        showProgressBar();
        initTitleView();
        initBodyView();
        // Started after initBodyView, so the server detail overwrites whatever the intent's
        // serialized detail put on screen.
        new LoadTaskDetailTask().execute();

    }

    private void initTitleView() {
        Button btnBack = (Button) findViewById(R.id.in_time_identify_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setTypeface(this.typeface);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        TextView txtTitle = (TextView) findViewById(R.id.in_time_identify_title);
        txtTitle.setText("订单详情");
    }

    private void exit() {
        back();
    }

    private void initBodyView() {
        Intent intent = getIntent();
        // A detail passed in the intent fills the product fields at once, before the network
        // result arrives.
        if (intent.hasExtra("taskDetailDTO")) {
            TaskDetailDTO taskDetailDTO = (TaskDetailDTO) intent.getSerializableExtra("taskDetailDTO");
            if (taskDetailDTO != null) {
                updateBodyView(taskDetailDTO);
            }
        }

        // app中隐藏部分内容
        findViewById(R.id.rl_return_msg).setVisibility(View.GONE);
        findViewById(R.id.adjustResult).setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.tv_bottom_remark);
        textView.setText(R.string.in_time_indentify_default_value);
        findViewById(R.id.ll_service_remark).setVisibility(View.GONE);

        uploadImgGridViewAdapter = new UploadImgGridViewAdapter(this, false);
        uploadImgGridViewAdapter.maxCount = 10;
        uploadImgGridViewAdapter.addItem(null, null);
        uploadImgGridViewAdapter.notifyDataSetChanged();
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(uploadImgGridViewAdapter);
    }


    /**
     * Loads the task detail off the main thread; onPostExecute runs on the main thread, so
     * handleResult may touch views and dialogs.
     */
    private class LoadTaskDetailTask extends AsyncTask<Void, Void, ResultSdk<TaskDetailDTO>> {

        @Override
        protected ResultSdk<TaskDetailDTO> doInBackground(Void... params) {
            return queryTask(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<TaskDetailDTO> result) {
            handleResult(result);
        }

        /**
         * 调用服务端方法, 真正查询服务执行的地方
         */
        protected ResultSdk<TaskDetailDTO> queryTask(Void... params) {
            MsfDeliveryService msfDeliveryService = MsfDeliveryService.getInstance();
            // mUserDTO is loaded in onCreate before this task is started, and its access token
            // authorizes the query.
            return msfDeliveryService.queryTaskDetail(mTaskId, mUserDTO.getAccessToken(), mBizOrderId, mServiceCode);
        }

        /**
         * 查询服务返回后触发此方法, 处理返回的结果
         */
        protected void handleResult(ResultSdk<TaskDetailDTO> result) {
            hideProgressBar();
            // A successful result with a null object leaves the screen as is and keeps
            // mTaskDetailDTO null, so validateForm rejects every submit.
            if (result.isSuccess()) {
                if (result.getObject() != null) {
                    // 处理结果：更新页面内容
                    mTaskDetailDTO = result.getObject();
                    // A null or different bizType shows a "not found" alert whose button leaves
                    // the screen. mTaskDetailDTO is already assigned at that point, but the screen
                    // is left anyway.
                    if (null==mTaskDetailDTO.getBizType()||!mTaskDetailDTO.getBizType().equals("shoppe_clothes")) {
                        DialogUtils.showAlertDialog(TaskInTimeIdentifyActivity.this, "很抱歉，您要查看的工单不存在", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exit();
                            }
                        });
                    } else {
                        updateBodyView(mTaskDetailDTO);
                    }
                }
            } else {
                // 处理结果：错误提示
                DialogUtils.showAlertDialog(TaskInTimeIdentifyActivity.this, result.getErrorMessage(), "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On a failed load, dismissing the error dialog finishes the activity, so
                        // no form is left editable without task data.
                        dialog.dismiss();
                        TaskInTimeIdentifyActivity.this.finish(); // 退出
                    }
                });
            }

        }
    }


    /**
     * 拨打消费者电话
     *
     * @param view
     */
    public void callTel(View view) {
        // The call prompt appears only when the detail has loaded and has a receiver mobile
        // number.
        if (mTaskDetailDTO == null || mTaskDetailDTO.getReceiverMobile() == null) {
            return;
        }

        confirmCallTel(mTaskDetailDTO.getReceiverMobile());
    }


    /**
     * 关闭服务
     *
     * @param view
     */
    public void closeService(final View view) {
        view.setEnabled(false);

        if (!validateForm()) {
            view.setEnabled(true);
            return;
        }

        curBtnView = view;
        DialogUtils.showConfirmDialog(this,
                "确认关闭订单",
                "在关闭前请务必与消费者确认",
                "确认关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        LayoutInflater factory = LayoutInflater.from(TaskInTimeIdentifyActivity.this);
                        final View dialogView = factory.inflate(R.layout.close_service_reason, null);
                        closeReasonDialog = DialogUtils.showViewDialog(TaskInTimeIdentifyActivity.this, dialogView, "确认关闭");
                        // The listener is attached to the positive button itself. A rejected
                        // reason therefore returns without dismissing, and the dialog is closed
                        // only by UpdateServiceTask after success.
                        closeReasonDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String reason = ((EditText) dialogView.findViewById(R.id.reason)).getText().toString().trim();
                                // The trimmed reason needs at least 20 characters; a 19-character
                                // reason shows the limit toast and leaves the dialog open for
                                // editing.
                                if (TextUtils.isEmpty(reason) || reason.length() < 20) {
                                    DialogUtils.showToast(TaskInTimeIdentifyActivity.this, R.string.cancel_task_setting_limit_tip);
                                    // v is the dialog's button here, not curBtnView.
                                    v.setEnabled(true);
                                    return;
                                }

                                MsfUpdateServiceRequest updateServiceRequest = new MsfUpdateServiceRequest();
                                // The reason is added on top of the shared photos, price, memo,
                                // task id and token that attachBaseData fills.
                                attachBaseData(updateServiceRequest);
                                updateServiceRequest.setReason(reason);

                                showProgressBar();
                                curBtnView.setEnabled(false);
                                // Code 3003 makes callService route the request to
                                // WorkCardModel.closeService.
                                new UpdateServiceTask().execute(buildUpdateServiceParam(3003, updateServiceRequest));
                            }
                        });
                    }
                });
        view.setEnabled(true);
    }

    /**
     * Pairs the action code with its request, because UpdateServiceTask accepts a single parameter
     * type.
     */
    private class UpdateServiceParam {
        public int what;
        public MsfUpdateServiceRequest request;
    }

    private UpdateServiceParam buildUpdateServiceParam(final int what, final MsfUpdateServiceRequest request) {
        UpdateServiceParam updateServiceParam = new UpdateServiceParam();
        updateServiceParam.what = what;
        updateServiceParam.request = request;
        return updateServiceParam;
    }

    private class UpdateServiceTask extends AsyncTask<UpdateServiceParam, Void, ResultSdk<String>> {

        @Override
        protected ResultSdk<String> doInBackground(UpdateServiceParam... params) {
            return callService(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<String> result) {
            handleResult(result);
        }

        /**
         * 调用服务端方法, 真正查询服务执行的地方
         */
        protected ResultSdk<String> callService(UpdateServiceParam... params) {
            ResultSdk<String> result = null;

            WorkCardModel model = WorkCardModel.getInstance();
            // Only the first parameter is read; 3001, 3002 and 3003 select finishService,
            // backFactory and closeService.
            UpdateServiceParam param = params[0];
            if (param.what == 3001) {
                result = model.finishService(param.request);
            } else if (param.what == 3002) {
                result = model.backFactory(param.request);
            } else if (param.what == 3003) {
                result = model.closeService(param.request);
            }

            return result;
        }

        /**
         * 查询服务返回后触发此方法, 处理返回的结果
         */
        protected void handleResult(ResultSdk<String> result) {
            // The progress bar is hidden for both outcomes. Success dismisses any reason dialog
            // and moves to the detail screen; failure re-enables the pressed button and shows the
            // server's message.
            hideProgressBar();

            if (result.isSuccess()) {
                //关闭dialog
                if (closeReasonDialog != null) {
                    closeReasonDialog.dismiss();
                    closeReasonDialog = null;
                }

                // 跳转到详情页面
                goDetail();
            } else {
                // 处理结果：错误提示
                if (curBtnView != null) {
                    curBtnView.setEnabled(true);
                }

                DialogUtils.showToast(TaskInTimeIdentifyActivity.this, result.getErrorMessage());
            }
        }
    }


    /**
     * 返厂
     *
     * @param view
     */
    public void backFactory(final View view) {
        // Unlike the other two actions, there is no confirm dialog here. The view is stored so
        // that the no-argument overload, which onActivityResult also calls after a scan, can reuse
        // it.
        curBtnView = view;
        backFactory();
    }

    private void backFactory() {
        curBtnView.setEnabled(false);
        if (!validateForm()) {
            curBtnView.setEnabled(true);
            return;
        }

        //构造参数
        MsfUpdateServiceRequest updateServiceRequest = new MsfUpdateServiceRequest();
        attachBaseData(updateServiceRequest);

        // 如果需要扫描喵街的二维码
        if (needScanMiaoJieApp(updateServiceRequest)) {
            curBtnView.setEnabled(true);
            showMiaoJieScanTip("backFactory");
            return;
        }

        // 不需要扫描喵街的二维码。调用后台接口
        updateServiceRequest.setCode(miaoJieCode);
        showProgressBar();
        new UpdateServiceTask().execute(buildUpdateServiceParam(3002, updateServiceRequest));

    }

    // 判断当前情况下是否需要扫描喵街的二维码
    private boolean needScanMiaoJieApp(MsfUpdateServiceRequest updateServiceRequest) {
        // For example, with bizOrderType "2", a price field of "150" and no scanned code, this
        // returns true; an empty price field makes the price 0 and returns false, and any other
        // bizOrderType returns false.
        if (mTaskDetailDTO.getBizOrderType() != null
                && "2".equals(mTaskDetailDTO.getBizOrderType())) {
            if (updateServiceRequest.getPrice() > 0 && TextUtils.isEmpty(miaoJieCode)) {// 价格大于0，喵街的二维码为空时
                return true;
            }
        }
        return false;
    }

    /**
     * The source tag goes to ScanActivity and is read back from the result's "source" extra, so
     * onActivityResult knows which action to repeat; request code 3000 marks that result.
     */
    private void showMiaoJieScanTip(final String source) {
        DialogUtils.showResourceAlert(this, R.string.dialog_content_miaojie
                , R.string.dialog_title_miaojie
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TaskInTimeIdentifyActivity.this, ScanActivity.class);
                        intent.putExtra("source", source);
                        if (hasActivity(intent)) {
                            startActivityForResult(intent, 3000);
                        }
                    }
                });
    }


    /**
     * 完成服务
     *
     * @param view
     */
    public void finishService(final View view) {
        // This follows the same disable, validate and re-enable pattern as closeService, and
        // curBtnView is set only once validation passes.
        view.setEnabled(false);
        if (!validateForm()) {
            view.setEnabled(true);
            return;
        }

        curBtnView = view;
        DialogUtils.showConfirmDialog(this,
                "确定选择 现场完成服务 吗？",
                "选择确认后，服务类型将不可更改",
                "确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // doFinishService validates again because it is also the re-entry point
                        // after a scan result, where no dialog precedes it.
                        doFinishService();
                    }
                });
        view.setEnabled(true);
    }

    private void doFinishService() {
        if (validateForm()) {
            //构造参数
            MsfUpdateServiceRequest updateServiceRequest = new MsfUpdateServiceRequest();
            attachBaseData(updateServiceRequest);

            // 判断是否需要扫描二维码
            if (needScanMiaoJieApp(updateServiceRequest)) {
                showMiaoJieScanTip("finishService");
                return;
            }

            // 不需要扫描喵街的二维码的处理流程
            updateServiceRequest.setCode(miaoJieCode);
            showProgressBar();
            // The button is disabled only once the request is actually sent, not while the scan
            // prompt is shown.
            curBtnView.setEnabled(false);
            new UpdateServiceTask().execute(buildUpdateServiceParam(3001, updateServiceRequest));
        }
    }

    /**
     * The detail screen receives the workCardId and bizType; this activity finishes even when no
     * activity resolves the intent.
     */
    private void goDetail() {
        //启动详情页面
        Intent intent = new Intent(this, TaskInTimeDetailActivity.class);
        intent.putExtra("workCardId", mTaskDetailDTO.getWorkCardId());
        intent.putExtra("bizType",mTaskDetailDTO.getBizType());
        if (hasActivity(intent)) {
            startActivity(intent);
        }
        finish();
    }

    private void attachBaseData(MsfUpdateServiceRequest updateServiceRequest) {
        // The image items are joined with commas, so ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
        List<String> items = uploadImgGridViewAdapter.getItems();
        if (items != null) {
            updateServiceRequest.setPicUrlStr(TextUtils.join(",", items));
        }

        // 维修基本信息
        updateServiceRequest.setPrice(0L);
        String priceStr = ((EditText) findViewById(R.id.priceField)).getText().toString();
        if (!TextUtils.isEmpty(priceStr)) {
            try {
                updateServiceRequest.setPrice(Long.parseLong(priceStr, 10));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        updateServiceRequest.setMemo(((EditText) findViewById(R.id.memo)).getText().toString().trim());

        updateServiceRequest.setTaskId(mTaskId);
        // The access token is reloaded from SessionManager2 here; mUserDTO from onCreate is not
        // used.
        updateServiceRequest.setAccessToken(SessionManager2.loadUserData(TaskInTimeIdentifyActivity.this).getAccessToken());
    }


    // 校验表单
    private boolean validateForm() {
        // Callers treat false as "do not submit". Every false branch except the missing-detail
        // case first shows a toast that explains why.
        if (mTaskDetailDTO == null) {
            return false;
        }
        // 校验提交的图片，不能为空
        List<String> items = uploadImgGridViewAdapter.getItems();
        if (items == null || items.size() == 0) {
            DialogUtils.showToast(this, R.string.upload_image_not_empty);
            return false;
        }

        // 如果维修费用大于0，则必须要填写维修说明
        Long price = 0L;
        String priceStr = ((EditText) findViewById(R.id.priceField)).getText().toString();
        if (!TextUtils.isEmpty(priceStr)) {
            try {
                price = Long.parseLong(priceStr, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String memo = ((EditText) findViewById(R.id.memo)).getText().toString().trim();
        // A positive price needs a trimmed memo of at least 5 characters: price "30" with memo
        // "ok" is rejected. A price of "abc" or "-5" does not require a memo.
        if (price > 0 && (TextUtils.isEmpty(memo) || memo.length() < 5)) {
            DialogUtils.showToast(this, R.string.memo_is_must);
            return false;
        }

        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled pick, removal or scan leaves the form
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (2001 == requestCode) {
                // The progress bar is hidden only when an uploaded URL actually comes back.
                String imgUrl = data.getStringExtra("object");
                if (imgUrl != null) {
                    Uri imgUri = data.getParcelableExtra("uri");
                    uploadImgGridViewAdapter.addItem(imgUrl, imgUri);
                    uploadImgGridViewAdapter.notifyDataSetChanged();
                    hideProgressBar();
                }
            } else if (2002 == requestCode) {
                int removeImgIndex = data.getIntExtra("removeImgIndex", -1);
                // The index from the result is bounds-checked against the adapter count, so -1 or
                // a stale index removes nothing.
                if (removeImgIndex >= 0 && removeImgIndex < uploadImgGridViewAdapter.getCount()) {
                    uploadImgGridViewAdapter.removeItem(removeImgIndex);
                    uploadImgGridViewAdapter.notifyDataSetChanged();
                    hideProgressBar();
                }
            } else if (3000 == requestCode) {
                // The scanned code is stored first, so the repeated action passes the scan check.
                // Any source other than "finishService" goes to backFactory, which reuses the
                // curBtnView set by the earlier press.
                miaoJieCode = data.getStringExtra("scanCode");

                // 验证码赋值之后，同时需要重新调用后台接口
                if (data.getStringExtra("source").equals("finishService")) {
                    doFinishService();
                } else {
                    backFactory();
                }
            }
        }
    }


    /**
     * 更新body view
     */
    private void updateBodyView(TaskDetailDTO taskDetailDTO) {
        // 商品信息
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.sdv_goods_img);
        // Called with the intent's serialized detail and again with the server detail, so the
        // later call overwrites the fields; the image URI is requested at size 200.
        simpleDraweeView.setImageURI(NetUtils.getImageUri(taskDetailDTO.getPicUrl(), 200));
        setTextView(R.id.tv_goods_name, taskDetailDTO.getTitle());
        setTextView(R.id.tv_goods_sku, taskDetailDTO.getSku());
        setTextView(R.id.tv_goods_price, taskDetailDTO.getPrice());
        setTextView(R.id.tv_goods_mtop, taskDetailDTO.getWorkCardId());
        setTextView(R.id.tv_goods_cousumer, taskDetailDTO.getReceiverName());
        setTextView(R.id.tv_goods_cousumer_phone, taskDetailDTO.getReceiverMobile());
    }
}
