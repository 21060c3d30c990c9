/*
 * Shows one service task, loaded by the "taskId" extra of the launching intent, and lets the
 * worker sign in on site, change the reserved date and hour, and submit a 4-character confirmation
 * code. Each network call runs in its own AsyncTask. Its doInBackground calls a service singleton
 * with the session user's access token, and its onPostExecute updates the views on the UI thread.
 * The detail query started in onCreate fills mTaskDetailDTO, currentTime and selectTimeOffset. The
 * call button and the time chooser later read those values, and the verify-item adapter gets its
 * data from the same query. Location updates start in onCreate and stop in onDestroy, and sign()
 * reads the inherited mLocationDTO for its coordinates.
 */
package com.tmall.mmaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.adapter.AuctionsAdapter;
import com.tmall.mmaster.adapter.ElectricalVerifyItemAdapter;
import com.tmall.mmaster.net.dto.AuctionDTO;
import com.tmall.mmaster.net.dto.ElectricalIdentifyAuctionDTO;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ReservationDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.TaskDetailDTO;
import com.tmall.mmaster.net.model.MsfDeliveryService;
import com.tmall.mmaster.net.model.WorkTaskModel;
import com.tmall.mmaster.net.request.MsfQueryTaskDetailRequest;
import com.tmall.mmaster.net.request.MsfVerifySendAndInstallTaskRequest;
import com.tmall.mmaster.util.BitmapUtils;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.util.NetUtils;
import com.tmall.mmaster.widget.DialogUtils;
import com.tmall.mmaster.widget.ListViewForScrollView;
import com.tmall.mmaster.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 电器服务核销页面
 */

public class TaskElectricalIdentifyActivity extends TaskBaseActivity {

    /**
     * Holds the confirmation code the worker types; initBodyView limits it to 4 characters, and
     * verify() reads and trims it.
     */
    private EditText codeEditText = null;
    /**
     * Stays null when the intent has no "taskId" extra; otherwise it is sent as the task id in
     * every request on this page.
     */
    private Long mTaskId;
    /**
     * Session user loaded in onCreate. Its access token goes into every request, and its name and
     * mobile fill the ReservationDTO built in the time chooser.
     */
    private MsfUserDTO msfUserDTO;
    private TaskDetailDTO mTaskDetailDTO;
    private AuctionsAdapter auctionsAdapter;
    private ElectricalVerifyItemAdapter verifyItemAdapter;
    private TextView deliveryTimeTextView, signTextView;
    private Button signBtn;
    /**
     * The 24 hour labels shown in the wheel. The chosen index is sent as resvTime, so the index
     * equals the hour: index 14 is "14:00".
     */
    private String[] PLANETS = new String[]{"00:00", "01:00", "02:00","03:00", "04:00", "05:00","06:00", "07:00", "08:00",
            "09:00", "10:00", "11:00","12:00", "13:00", "14:00","15:00", "16:00", "17:00","18:00", "19:00", "20:00",
            "21:00", "22:00", "23:00"};
    /**
     * Millisecond time used to preset the date picker. applyTaskDetail replaces it with the task's
     * resvDate and falls back to the current time when that value is 0.
     */
    private long currentTime = System.currentTimeMillis();
    /**
     * Wheel index preselected in the chooser. It starts at 1 ("01:00") and is replaced by the
     * task's resvTime once the detail loads.
     */
    private int selectTimeOffset = 1;

    /**
     * While true, chooseTimeStamp returns without opening the dialog. The cancel button and the
     * end of the reserve-time update reset it to false.
     */
    private volatile boolean isUpdatingReserveTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // feature requests once content has been added.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_task_electrical_identify);
        UTPageName = "TaskElectricalIdentifyPage";

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("taskId")) {
                mTaskId = intent.getLongExtra("taskId", 0);
            }
        }

        // Icon font that the back button and the call view use to draw their glyphs.
        typeface = LogUtils.loadIconFont(this);
        msfUserDTO = SessionManager2.loadUserData(this);

        initTitleView();
        initBodyView();

        // The progress bar shown here is hidden at the end of applyTaskDetail, whether the query
        // succeeded or failed.
        showProgressBar();
        new QueryTaskDetailTask().execute();

        // Started here and stopped in onDestroy, so location tracking lasts for the whole life of
        // the page.
        startLocationService();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationService();
    }

    private void initTitleView() {
        // The back button draws its glyph with the icon font and leaves the page through the
        // inherited back().
        Button backBtn = (Button) findViewById(R.id.cxBtnBack);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setTypeface(typeface);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        TextView titleTextView = (TextView) findViewById(R.id.cxTextViewTitle);
        titleTextView.setText(R.string.label_elec_id_page_title);
    }

    private void initBodyView() {

        // Caches the views that the async callbacks update later. The scan icon and the copy
        // button are hidden, and the section title is retitled for this page.
        TextView mobileCallView = (TextView) findViewById(R.id.call);
        mobileCallView.setTypeface(typeface);

        codeEditText = (EditText) findViewById(R.id.code);

        //4位确认码
        InputFilter[] filters = new InputFilter[1];
        InputFilter lengthFilter = new InputFilter.LengthFilter(4);
        filters[0] = lengthFilter;
        codeEditText.setFilters(filters);
        codeEditText.setHint("请输入4位服务确认码");

        View scanCodeView = findViewById(R.id.iconScan);
        scanCodeView.setVisibility(View.GONE);

        TextView identifyCodeTitleView = (TextView) findViewById(R.id.identifyCodeTitle);
        identifyCodeTitleView.setText("核销订单");

        signTextView = (TextView) findViewById(R.id.signTime);
        signBtn = (Button) findViewById(R.id.signBtn);
        deliveryTimeTextView = (TextView) findViewById(R.id.deliveryTime);

        verifyItemAdapter = new ElectricalVerifyItemAdapter(this);
        ListViewForScrollView verifyItemListView = (ListViewForScrollView) findViewById(R.id.verifyItemListView);
        verifyItemListView.setFocusable(false);
        verifyItemListView.setAdapter(verifyItemAdapter);

        auctionsAdapter = new AuctionsAdapter(this);
        ListViewForScrollView auctionsListView = (ListViewForScrollView) findViewById(R.id.auctionsLs);
        auctionsListView.setFocusable(false);
        auctionsListView.setAdapter(auctionsAdapter);

        View copyView = findViewById(R.id.copyBtn);
        copyView.setVisibility(View.GONE);
    }


    /**
     * Click handler named in the layout. It does nothing until the detail has loaded with a
     * receiver mobile, which is then passed as text to the inherited dial confirmation.
     */
    public void callTel(View v) {
        if (mTaskDetailDTO != null && mTaskDetailDTO.getReceiverMobile() != null) {
            confirmCallTel(String.valueOf(mTaskDetailDTO.getReceiverMobile()));
        }
    }

    /**
     * Click handler for the sign-in button. It takes coordinates from the last known location and
     * starts SignInTask only when both are non-zero.
     */
    public void sign(View v) {
        double longitude =0, latitude= 0;

        if (mLocationDTO != null) {
            longitude = mLocationDTO.getLongitude();
            latitude = mLocationDTO.getLatitude();
        }

        // A zero on either axis counts as having no location fix, so a fix with latitude 0.0 is
        // rejected even if its longitude is set.
        if (longitude == 0 || latitude == 0) {
            DialogUtils.showToast(this, "无法获得定位信息，请稍后重试签到");
            return;
        }

        SignInTask signInTask = new SignInTask(longitude, latitude);
        signInTask.execute();
    }

    /**
     * Sends the on-site sign-in for mTaskId with the coordinates captured when the task was
     * created.
     */
    private class SignInTask extends AsyncTask<Void, Void, ResultSdk<String>> {
        private double longitude;
        private double latitude;

        public SignInTask(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        protected ResultSdk<String> doInBackground(Void... params) {
            return signIn(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<String> result) {
            applySignInResult(result);
        }

        protected ResultSdk<String> signIn(Void... v) {
            ResultSdk<String> result = WorkTaskModel.getInstance().signIn(msfUserDTO.getAccessToken(),mTaskId, this.longitude, this.latitude);
            return result;
        }

        /**
         * A null result is reported as a network error. On success the button is disabled, so the
         * worker cannot sign in twice, and the returned string becomes the displayed sign time.
         */
        protected void applySignInResult(ResultSdk<String> result) {
            if (result != null) {
                if (result.isSuccess()) {
                    Toast.makeText(TaskElectricalIdentifyActivity.this, "上门签到成功。", Toast.LENGTH_LONG).show();
                    signBtn.setEnabled(false);
                    signTextView.setText(result.getObject());
                } else {
                    DialogUtils.showAlertDialog(TaskElectricalIdentifyActivity.this, result.getErrorMessage());
                }
            } else {
                DialogUtils.showAlertDialog(TaskElectricalIdentifyActivity.this, getString(R.string.tip_network_error));
            }
        }
    }

    /**
     * Click handler that opens a dialog holding a date picker and an hour wheel. Both are preset
     * from currentTime and selectTimeOffset, and OK sends the chosen date and hour through
     * UpdateReserveTimeTask.
     */
    public void chooseTimeStamp(View v) {
        if(isUpdatingReserveTime){
            return;
        }

        AlertDialog.Builder builder = DialogUtils.createBuilder(this, true);

        LayoutInflater inflater = getLayoutInflater();
        View inflate = inflater.inflate(R.layout.work_task_chooser_time,null);

        final WheelView wv = (WheelView) inflate.findViewById(R.id.wv);
        wv.setOffset(1);
        wv.setItems(Arrays.asList(PLANETS));
        wv.setSeletion(selectTimeOffset);

        final DatePicker datePicker = (DatePicker) inflate.findViewById(R.id.dp);
        datePicker.setCalendarViewShown(false);
        // Gives each spinner inside the date picker a fixed width and margin, so the three columns
        // fit next to the hour wheel.
        resizePicker(datePicker);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        // Calendar.MONTH and DatePicker both count months from 0, so the month passes through
        // unchanged. No change listener is attached.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        builder.setView(inflate);

        builder.setTitle(R.string.label_chooser_time);

        // The negative slot carries the OK label, so this handler is the confirm action.
        builder.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReservationDTO dto = new ReservationDTO();
                dto.setHexiaoTaskId(mTaskId);
                // DatePicker months start at 0, hence the +1. Month index 2 and day 5 format as
                // "-03-05" after the year.
                dto.setResvDate(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                // The wheel index is the hour, matching the PLANETS order.
                dto.setResvTime(wv.getSeletedIndex());
                dto.setWorkerName(msfUserDTO.getName());
                dto.setWorkerMobile(msfUserDTO.getMobile());
                // UpdateReserveTimeTask forwards only resvDate and resvTime from this DTO,
                // together with the access token and mTaskId.
                new UpdateReserveTimeTask().execute(dto);
                dialog.cancel();
              }
        });

        builder.setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                isUpdatingReserveTime = false;
            }
        });


        AlertDialog dialog = builder.create();

        // The title and button styling runs once the dialog is shown, because an AlertDialog's
        // button views do not exist before show().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setAlertDialogTitle((AlertDialog) dialog, null);
                setAlertDialogBtnView((AlertDialog) dialog, null);
            }
        });

        dialog.show();
    }


    /**
     * Click handler for verification. It needs a network connection and a non-blank code; a code
     * shorter than 4 characters is still sent.
     */
    public void verify(View v) {
        if (!NetUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.tip_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String identifyCode = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(identifyCode)) {
            Toast.makeText(this, R.string.tip_empty_identify_code, Toast.LENGTH_SHORT).show();
        } else {
            List<ElectricalIdentifyAuctionDTO> auctionList = verifyItemAdapter.getData();
            // When the verify adapter has no data, nothing is sent and no progress bar appears.
            if (null != auctionList) {
                MsfVerifySendAndInstallTaskRequest request = new MsfVerifySendAndInstallTaskRequest();
                request.setAccessToken(msfUserDTO.getAccessToken());
                request.setTaskId(mTaskId);
                request.setIdentifyCode(identifyCode);
                // The verify-item adapter's list, including any images or scan codes added through
                // onActivityResult, is serialized with fastjson into the request's auctions field.
                request.setAuctions(JSON.toJSONString(auctionList));
                showProgressBar();
                new VerifyTask().execute(request);
            }
        }
    }

    /**
     * Loads the task detail once in onCreate and fills every section of the page from it.
     */
    private class QueryTaskDetailTask extends AsyncTask<Void, Void, ResultSdk<TaskDetailDTO>> {

        @Override
        protected ResultSdk<TaskDetailDTO> doInBackground(Void... v) {
            return loadTaskDetail(v);
        }

        @Override
        protected void onPostExecute(ResultSdk<TaskDetailDTO> result) {
            applyTaskDetail(result);
        }

        protected ResultSdk<TaskDetailDTO> loadTaskDetail(Void... v) {
            MsfQueryTaskDetailRequest request = new MsfQueryTaskDetailRequest();
            request.setAccessToken(msfUserDTO.getAccessToken());
            request.setTaskId(mTaskId);

            MsfDeliveryService msfDeliveryService = MsfDeliveryService.getInstance();
            ResultSdk<TaskDetailDTO> result = msfDeliveryService.queryTaskDetail(request);
            return result;
        }

        /**
         * On success with a non-null object, it stores the detail and fills the views. Success
         * with a null object leaves the page unchanged. A failure shows a dialog whose OK closes
         * the activity.
         */
        protected void applyTaskDetail(ResultSdk<TaskDetailDTO> result) {
            if (result.isSuccess()) {
                if (null != result.getObject()) {
                    mTaskDetailDTO = result.getObject();
                    TextView taskIdTextView = (TextView) findViewById(R.id.taskId);
                    taskIdTextView.setText(mTaskDetailDTO.getWorkCardId());

                    TextView buyerNameView = (TextView) findViewById(R.id.buyerName);
                    buyerNameView.setText(mTaskDetailDTO.getReceiverName());
                    buyerNameView.setText(mTaskDetailDTO.getReceiverName());

                    TextView addressTextView = (TextView) findViewById(R.id.address);
                    addressTextView.setText(mTaskDetailDTO.getBuyerAddress());

                    TextView mobileView = (TextView) findViewById(R.id.mobile);
                    mobileView.setText(String.valueOf(mTaskDetailDTO.getReceiverMobile()));

                    TextView deliverCompanyView = (TextView) findViewById(R.id.deliverCompany);
                    deliverCompanyView.setText(mTaskDetailDTO.getReceiverName());

                    TextView identifyCodeView = (TextView) findViewById(R.id.identifyCode);
                    // Html.fromHtml renders the font tag, so the mobile number in brackets appears
                    // in the given color. The two %s fill with the receiver's name and mobile.
                    String formatText = "确认码已经发送到用户%s<font color=\"#4A90E2\">（%s）</font>手机中，" +
                            "也可以在“手淘 - 我的淘宝 - 我的订单 - 订单详情”中查看确认码，请服务完成后向用户索取";
                    Spanned elecIdenCodeTip = Html.fromHtml(String.format(formatText,
                            mTaskDetailDTO.getReceiverName(), mTaskDetailDTO.getReceiverMobile()));
                    identifyCodeView.setText(elecIdenCodeTip);

                    signTextView.setText(mTaskDetailDTO.getSignTime());

                    // A non-blank sign time means the worker has already signed in, so the button
                    // is disabled. A blank or missing time enables it.
                    if (mTaskDetailDTO.getSignTime() != null && !mTaskDetailDTO.getSignTime().trim().equals("")) {
                        signBtn.setEnabled(false);
                    } else {
                        signBtn.setEnabled(true);
                    }

                    deliveryTimeTextView.setText(mTaskDetailDTO.getAppointTimeStr());
                    // Any exception while reading the reservation resets both values to 0.
                    // currentTime then falls back to the current time, and the wheel preselects
                    // "00:00".
                    try {
                        currentTime = mTaskDetailDTO.getResvDate();
                        selectTimeOffset = mTaskDetailDTO.getResvTime();
                    } catch (Exception e) {
                        currentTime = 0;
                        selectTimeOffset = 0;
                        e.printStackTrace();
                    }
                    if (0 == currentTime) {
                        currentTime = System.currentTimeMillis();
                    }

                    auctionsAdapter.setAuctionList(mTaskDetailDTO.getAuctionList());
                    auctionsAdapter.notifyDataSetChanged();

                    // The total is the sum of quantities, not the number of entries: two items
                    // with qty "2" and "3" give 5.
                    int auctionCounts = calculateItemCount(mTaskDetailDTO.getAuctionList());
                    TextView itemCountView = (TextView) findViewById(R.id.itemCount);
                    itemCountView.setText(String.format(getString(R.string.label_item_count), auctionCounts));

                    // The verify adapter receives the first auction and the total quantity. With a
                    // total of 0 it gets the count alone.
                    if (auctionCounts > 0) {
                        verifyItemAdapter.setAuction(mTaskDetailDTO.getAuctionList().get(0));
                    }
                    verifyItemAdapter.setCount(auctionCounts);
                    verifyItemAdapter.notifyDataSetChanged();
                }
            } else {
                DialogUtils.showConfirmDialog(TaskElectricalIdentifyActivity.this, result.getErrorMessage(), getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            hideProgressBar();
        }
    }

    /**
     * Adds each auction's qty parsed as base 10. A null or non-numeric qty throws inside the try
     * and is skipped, so "2", "x", "1" give 3.
     */
    private int calculateItemCount(List<AuctionDTO> auctions) {
        int totalCount = 0;
        for (AuctionDTO auction : auctions) {
            try {
                totalCount += Integer.parseInt(auction.getQty(), 10);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return totalCount;
    }

    /**
     * Submits the confirmation code and item data, then reports the outcome.
     */
    private class VerifyTask extends AsyncTask<MsfVerifySendAndInstallTaskRequest, Void, ResultSdk<String>> {
        @Override
        protected ResultSdk<String> doInBackground(MsfVerifySendAndInstallTaskRequest... params) {
            return verifyIdentifyCode(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<String> result) {
            applyVerifyResult(result);
        }

        protected ResultSdk<String> verifyIdentifyCode(MsfVerifySendAndInstallTaskRequest... params) {
            // Only the first request passed to execute is used.
            return WorkTaskModel.getInstance().verify(params[0]);
        }

        protected void applyVerifyResult(ResultSdk<String> result) {
            // Success marks the task done through the inherited markTaskDone before showing the
            // confirmation, whose OK leaves the page.
            if (result.isSuccess()) {
                markTaskDone(TaskElectricalIdentifyActivity.this.mTaskId);
                DialogUtils.showConfirmDialog(TaskElectricalIdentifyActivity.this, "核销成功", "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        back();
                    }
                });
            } else if (result.is("311")) {
                DialogUtils.showConfirmDialog(TaskElectricalIdentifyActivity.this, result.getErrorMessage(), "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TaskElectricalIdentifyActivity.this, LoginActivity.class);
                        if (hasActivity(intent)) {
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                DialogUtils.showAlertDialog(TaskElectricalIdentifyActivity.this, result.getErrorMessage());
            }
            hideProgressBar();
        }
    }

    /**
     * Applies the fixed picker size to every NumberPicker that findNumberPicker returns for this
     * layout.
     */
    private void resizePicker(FrameLayout tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    /**
     * Searches depth-first through LinearLayout children. The first nested LinearLayout that
     * yields any pickers returns its list at once, which discards pickers gathered so far at the
     * outer level. The method returns an empty list for a null group.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<>();
        View child = null;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                }
                else if (child instanceof LinearLayout) {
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
        // Each picker is 50dp wide with a 10dp left margin. dpToPx converts these to pixels for
        // the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BitmapUtils.dpToPx(this, 50f), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(BitmapUtils.dpToPx(this, 10f), 0,0,0);
        np.setLayoutParams(params);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Request code 2001 adds an image path and URI, 2002 removes
        // the image at the given index, and 3000 passes a scanned code and its source to the
        // verify adapter.
        if (resultCode == RESULT_OK) {
            if (2001 == requestCode) {
                String path = data.getStringExtra("object");
                if (path != null) {
                    verifyItemAdapter.setImageUri(path, (Uri) data.getParcelableExtra("uri"));
                    hideProgressBar();
                }
            } else if (2002 == requestCode) {
                // When the extra is absent, removeImage receives -1.
                int removeImgIndex = data.getIntExtra("removeImgIndex", -1);
                verifyItemAdapter.removeImage(removeImgIndex);
                hideProgressBar();
            } else if (3000 == requestCode) {
                verifyItemAdapter.setIdentifyCode(data.getStringExtra("scanCode"), data.getStringExtra("source"));
           }
        }
    }

    /**
     * Sends the new reservation date and hour, then shows the schedule string the server returns.
     */
    private class UpdateReserveTimeTask extends AsyncTask<ReservationDTO, Void, ResultSdk<String>> {
        @Override
        protected ResultSdk<String> doInBackground(ReservationDTO... params) {
            return updateReserveTime(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<String> result) {
            applyReserveTimeResult(result);
        }

        protected ResultSdk<String> updateReserveTime(ReservationDTO... params) {
            ReservationDTO dto = params[0];
            return WorkTaskModel.getInstance().updateReserveTime(msfUserDTO.getAccessToken(), mTaskId, dto.getResvDate(), dto.getResvTime());
        }

        protected void applyReserveTimeResult(ResultSdk<String> result) {
            if (result.isSuccess()) {
                Toast.makeText(TaskElectricalIdentifyActivity.this, "预约时间修改成功", Toast.LENGTH_LONG).show();
                // The string returned by the server replaces the displayed appointment time.
                deliveryTimeTextView.setText(result.getObject());
            } else {
                DialogUtils.showAlertDialog(TaskElectricalIdentifyActivity.this, result.getErrorMessage());
            }
            // Reset on both success and failure, so the chooser can open again.
            isUpdatingReserveTime = false;
        }
    }
}
