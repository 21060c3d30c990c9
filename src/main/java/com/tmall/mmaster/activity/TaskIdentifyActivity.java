/*
 * A single service task's verification screen: it loads the task detail and shows the receiver,
 * address, items, sign-in time and appointment. From there the worker can sign in with a location,
 * change the appointment, resend the confirmation code, attach photos and submit the 4-digit code.
 * The task comes either from a "taskId" extra or from the "callApp" extras tpId, outId and
 * serviceType. After the detail query, the id returned by the server replaces mTaskId. Each
 * network call runs in its own AsyncTask subclass, and its result is applied to the views on the
 * UI thread in onPostExecute. A result is passed back to the caller only on the callApp path.
 */
package com.tmall.mmaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.adapter.AuctionsAdapter;
import com.tmall.mmaster.adapter.UploadImgGridViewAdapter;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ReservationDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.TaskDetailDTO;
import com.tmall.mmaster.net.model.MsfTaskService;
import com.tmall.mmaster.net.request.MsfQueryTaskDetailRequest;
import com.tmall.mmaster.net.request.MsfSignInRequest;
import com.tmall.mmaster.net.request.MsfVerifiedTaskRequest;
import com.tmall.mmaster.util.BitmapUtils;
import com.tmall.mmaster.util.NetUtils;
import com.tmall.mmaster.widget.DialogUtils;
import com.tmall.mmaster.widget.ListViewForScrollView;
import com.tmall.mmaster.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Screen for one task. The views are filled by QueryTaskDetailTask, and each button handler starts
 * its own AsyncTask whose handle method updates the views afterwards.
 */
public class TaskIdentifyActivity extends TaskBaseActivity
{

    @SuppressWarnings("unused")
    private static final String TAG = TaskIdentifyActivity.class.getSimpleName();
    /**
     * Message code for the resend-code countdown; handleMessage ignores any other code.
     */
    private final int WAITBTN = 100012;

    private TextView deliveryTimeTextView;
    private ListViewForScrollView itemListView;
    private AuctionsAdapter auctionsAdapter;
    private Button sendCodeBtn;

    private EditText codeEditText;
    /**
     * Null means the screen was opened through the callApp extras. It is then filled from the
     * queried detail, and every later request reads it.
     */
    private Long mTaskId = null;

    /**
     * Set only on the callApp path. A non-null tpId is what makes doSetResult report a result to
     * the caller.
     */
    private String tpId = null;
    private String outId = null;
    private String serviceType = null;
    private TaskDetailDTO mTaskDetailDTO;
    private TextView signTextView;
    private Button signBtn;
    private UploadImgGridViewAdapter uploadImgGridViewAdapter;
    /**
     * Labels for the time-of-day wheel in the appointment dialog. The index the wheel reports is
     * sent as resvTime.
     */
    private String PLANETS[] = new String[] { "上午", "下午", "晚上" };
    /**
     * Millisecond time the date picker opens on. It is replaced by the task's resvDate and falls
     * back to the current time when that is 0 or cannot be read.
     */
    private long currentTime = System.currentTimeMillis();
    /**
     * Initial wheel selection in the appointment dialog, taken from the task's resvTime once the
     * detail loads.
     */
    private int selectTimeOffset = 1;
    /**
     * Checked by chooseTimeStamp on entry. A successful reservation leaves it true, after which
     * chooseTimeStamp returns at once.
     */
    private volatile boolean check = false;
    private Calendar calendar;
    private MsfUserDTO msfUserDTO;
    /**
     * Seconds left before the resend button is enabled again. It is reset to 60 when the countdown
     * ends.
     */
    private int waitSecond = 60;
    private Handler mHandler;

    // /////////////////生命周期///////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_identify_fragment);
        UTPageName = "TaskJiaZhuangIdentifyPage";
        Intent intent = getIntent();
        // A "taskId" extra takes priority over "callApp". The item-count label is written only
        // when the "size" extra is non-zero.
        if (intent != null) {
            if (intent.hasExtra("taskId")) {
                mTaskId = intent.getLongExtra("taskId", 0);
                int size = intent.getIntExtra("size", 0);
                if (size != 0)
                    ((TextView) findViewById(R.id.task_titile_auction_count))
                            .setText("共" + size + "件商品");
            } else if (intent.getBooleanExtra("callApp", false)) {
                tpId = intent.getStringExtra("cap_tpId");
                outId = intent.getStringExtra("cap_outId");
                serviceType = intent.getStringExtra("cap_serviceType");
            }
        }
        // Icon font used by the back button and the phone and address icons, so it must be loaded
        // before initTitleView and initBodyView run.
        typeface = Typeface.createFromAsset(getAssets(), "tae_sdk_plugins/msficonfont.ttf");

        // Supplies the access token for every request and the worker name and mobile for
        // reservations, so it is loaded before any task starts.
        msfUserDTO = SessionManager2.loadUserData(this);

        // The order matters: initBodyView reads mTaskId to decide whether to hide the item-count
        // row, so it runs after the intent is parsed. The query task needs the views that
        // initBodyView sets up.
        initHandler();
        initTitleView();
        initBodyView();
        // The progress bar stays up until handleTaskDetailResult hides it, on success and on
        // failure.
        showProgressBar();
        new QueryTaskDetailTask().execute();
        // Paired with stopLocationService in onDestroy. sign and verify read mLocationDTO, which
        // is null until a fix is known.
        startLocationService();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopLocationService();
    }

    // /////////////////初始化///////////////////
    private void initHandler()
    {
        // Created on the main thread during onCreate, so handleMessage runs on the UI thread and
        // may touch the button. It is not removed in onDestroy.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Countdown trace: the first message lowers 60 to 59, disables the button, shows
                // 59 and reposts itself after one second. When a message lowers the value to 0,
                // the label is restored, the button is enabled and the counter is reset to 60,
                // giving about 59 seconds disabled.
                if (msg.what == WAITBTN) {
                    waitSecond--;
                    if (waitSecond > 0) {
                        sendCodeBtn.setEnabled(false);
                        mHandler.sendEmptyMessageDelayed(WAITBTN, 1000);
                        sendCodeBtn.setText(waitSecond + "s后重新获取");
                    } else {
                        sendCodeBtn.setText("补发确认码");
                        sendCodeBtn.setEnabled(true);
                        waitSecond = 60;
                    }
                }
            }
        };
    }

    private void initTitleView()
    {
        Button btn = (Button) this.findViewById(R.id.button_back);
        btn.setVisibility(View.VISIBLE);
        btn.setTypeface(typeface);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                back();
            }
        });
        ((TextView) this.findViewById(R.id.textView_title)).setText("订单详情");
    }

    private void initBodyView()
    {

        ((TextView) findViewById(R.id.img_user_phoneno)).setTypeface(typeface);
        ((TextView) findViewById(R.id.img_address)).setTypeface(typeface);
        codeEditText = (EditText) findViewById(R.id.identifyCode);
        // The filter caps input at 4 characters. verify only checks that the trimmed text is
        // non-empty.
        codeEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        codeEditText.setHint("请输入4位核销码");
        sendCodeBtn = (Button) findViewById(R.id.send_code);
        uploadImgGridViewAdapter = new UploadImgGridViewAdapter(this, false);
        // The photo grid starts with one entry whose path and uri are both null. Photos are later
        // added and removed through onActivityResult.
        uploadImgGridViewAdapter.addItem(null, null);
        uploadImgGridViewAdapter.notifyDataSetChanged();
        ((GridView) findViewById(R.id.uploadImgGridView)).setAdapter(uploadImgGridViewAdapter);
        auctionsAdapter = new AuctionsAdapter(this);
        itemListView = (ListViewForScrollView) findViewById(R.id.task_items_listview);
        // Keeps the embedded item list from taking focus inside its scrolling parent.
        itemListView.setFocusable(false);
        itemListView.setAdapter(auctionsAdapter);
        signTextView = (TextView) findViewById(R.id.task_identify_layout_sign_time);
        signBtn = (Button) findViewById(R.id.task_identify_layout_sign_bt);
        deliveryTimeTextView = (TextView) findViewById(R.id.task_product_delivery_time);

        // On the callApp path there is no item count to show, so the whole count row is hidden.
        if (mTaskId == null) {
            findViewById(R.id.task_identify_layout_auction_count).setVisibility(View.GONE);
        }
    }

    // /////////////////点击事件///////////////////
    public void callTel(View v)
    {
        // Does nothing until the detail has loaded with a receiver mobile. String.valueOf turns
        // the mobile value into the text passed on.
        if (mTaskDetailDTO != null && mTaskDetailDTO.getReceiverMobile() != null)
        {
            confirmCallTel(String.valueOf(mTaskDetailDTO.getReceiverMobile()));
        }
    }

    /**
     * Started with request code 2003. onActivityResult only acts on 2001 and 2002, so this
     * screen's result is not read here.
     */
    public void goNoIdentify(View v)
    {
        Intent intent = new Intent(this, NoIdentifyCodeActivity.class);
        intent.putExtra("taskId", mTaskId);
        if (hasActivity(intent))
            startActivityForResult(intent, 2003);
    }

    public void sign(View v)
    {
        // A coordinate of 0 stands for "no fix". Without mLocationDTO both values stay 0.
        double longitude = 0;
        double latitude = 0;
        if (mLocationDTO != null)
        {
            longitude = mLocationDTO.getLongitude();
            latitude = mLocationDTO.getLatitude();
        }
        // Both coordinates must be non-zero. For example, a fix with latitude 0 and any longitude
        // is treated as no location and only shows a toast.
        if (longitude != 0 && latitude != 0)
        {
            new SignInTask(longitude,latitude).execute();
        }
        else
        {
            DialogUtils.showToast(this, "无法获得定位信息，请稍后重试签到");
        }
    }

    public void chooseTimeStamp(View v)
    {
        // When check is true the dialog is not built at all. After a successful reservation this
        // makes the button do nothing.
        if (check == true)
            return;
        check = true;
        calendar = Calendar.getInstance();
        AlertDialog.Builder builder = DialogUtils.createBuilder(this, true);
        LinearLayout timePick = (LinearLayout) getLayoutInflater().inflate(
                R.layout.task_pop_time_choose, null);
        final WheelView wv = (WheelView) timePick.findViewById(R.id.wheelview);
        // The wheel is set up with offset 1 and the three labels, and opens on the last known
        // selection.
        wv.setOffset(1);
        wv.setItems(Arrays.asList(PLANETS));
        wv.setSeletion(selectTimeOffset);
        final DatePicker datePicker = (DatePicker) timePick.findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(false);
        // Narrows the date picker's number columns so the picker fits beside the wheel in the
        // dialog layout.
        resizePicker(datePicker);
        calendar.setTimeInMillis(currentTime);
        // The picker opens on currentTime, which is the task's reserved date when one was loaded
        // and otherwise the current time.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        builder.setView(timePick);
        builder.setTitle("请选择预约时间(最多修改三次)");
        // The negative button carries the confirm label and sends the reservation. The positive
        // button below only closes the dialog.
        builder.setNegativeButton("确 定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                StringBuffer prefix = new StringBuffer();
                // DatePicker months are 0-based, hence the +1. A month index of 2 and day 5 are
                // written as "-03-05" after the year.
                prefix.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                // The DTO collects the date, wheel index and worker details, but updateAppointment
                // passes only the date and time on to the service.
                ReservationDTO reservationDTO = new ReservationDTO();
                reservationDTO.setHexiaoTaskId(mTaskId);
                reservationDTO.setResvDate(prefix.toString());
                reservationDTO.setResvTime(wv.getSeletedIndex());
                reservationDTO.setWorkerName(msfUserDTO.getName());
                reservationDTO.setWorkerMobile(msfUserDTO.getMobile());
                new ReservationTask().execute(reservationDTO);
                dialog.cancel();
            }
        });
        builder.setPositiveButton("取 消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        // The title and button views can only be styled once the dialog is shown, so that work is
        // done in the show listener.
        AlertDialog dlg = builder.create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                setAlertDialogTitle((AlertDialog) dialog, null);
                setAlertDialogBtnView((AlertDialog) dialog, null);
            }
        });

        dlg.show();
        check = false;
    }

    public void verify(View v)
    {
        // Checks run in this order: network, then a non-empty code, then at least one item in the
        // photo list. Only the first failing check shows a toast.
        if (!NetUtils.isNetworkConnected(this))
        {
            Toast.makeText(this, R.string.toast_no_network, Toast.LENGTH_SHORT).show();
        }
        else
        {
            String identifyCode = codeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(identifyCode))
            {
                Toast.makeText(this, R.string.toast_no_identify_code_tips, Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                List<String> imgUrlLst = uploadImgGridViewAdapter.getItems();
                if (imgUrlLst == null || imgUrlLst.size() == 0)
                {
                    Toast.makeText(this, R.string.toast_no_identify_code_pic, Toast.LENGTH_SHORT)
                            .show();
                }
                else
                {
                    MsfVerifiedTaskRequest verifiedTaskRequest = new MsfVerifiedTaskRequest();
                    verifiedTaskRequest.setAccessToken(msfUserDTO.getAccessToken());
                    verifiedTaskRequest.setIdentifyCode(identifyCode);
                    // The photo entries from the adapter are sent as one comma-separated string.
                    verifiedTaskRequest.setPictureUrls(TextUtils.join(",", imgUrlLst));
                    verifiedTaskRequest.setTaskId(mTaskId);
                    // The location is optional for verification: the request is sent without
                    // coordinates when none is known, unlike sign.
                    if (mLocationDTO != null)
                    {
                        verifiedTaskRequest.setLatitude(mLocationDTO.getLatitude());
                        verifiedTaskRequest.setLongitude(mLocationDTO.getLongitude());
                    }
                    showProgressBar();
                    new VerifyTask().execute(verifiedTaskRequest);
                }
            }
        }
    }

    public void sendCode(View v)
    {
        // No guard against repeated taps is visible here apart from the countdown disabling the
        // button once the task returns.
        showProgressBar();
        new SendCodeTask().execute();

    }

    // /////////////////自定义方法///////////////////
    private void resizePicker(FrameLayout tp)
    {
        // Sets a 50dp width and a 10dp left margin on each number column found inside the picker.
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList)
        {
            resizeNumberPicker(np);
        }
    }

    /**
     * Depth-first search that only descends into LinearLayout children. As soon as a nested layout
     * yields any pickers, that nested list is returned, and pickers found directly at the current
     * level are dropped. With no match, or a null group, the result is an empty list.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup)
    {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        if (null != viewGroup)
        {
            for (int i = 0; i < viewGroup.getChildCount(); i++)
            {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker)
                {
                    npList.add((NumberPicker) child);
                }
                else if (child instanceof LinearLayout)
                {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0)
                    {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    private void resizeNumberPicker(NumberPicker np)
    {
        // The width and margin are converted from dp to pixels so they scale with screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                BitmapUtils.dpToPx(this, 50), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(BitmapUtils.dpToPx(this, 10), 0, 0, 0);
        np.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Anything other than RESULT_OK is ignored, so cancelled picks leave the photo grid
        // unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            if (2001 == requestCode)
            {
                // Request 2001 adds a photo from the returned path and uri. A null path adds
                // nothing and leaves the progress bar as it is.
                String path = data.getStringExtra("object");
                if (path != null)
                {
                    uploadImgGridViewAdapter.addItem(path,
                            (Uri) data.getParcelableExtra("uri"));
                    uploadImgGridViewAdapter.notifyDataSetChanged();
                    hideProgressBar();
                }
            }
            else if (2002 == requestCode)
            {
                // Request 2002 removes a photo by index. The default of -1 and any out-of-range
                // index fail the bounds check, so nothing is removed.
                int removeIndex = data.getIntExtra("removeImgIndex", -1);
                if (removeIndex >= 0 && removeIndex < uploadImgGridViewAdapter.getCount())
                {
                    uploadImgGridViewAdapter.removeItem(removeIndex);
                    uploadImgGridViewAdapter.notifyDataSetChanged();
                    hideProgressBar();
                }
            }
        }
    }

    /**
     * Reports a result only when the screen was opened with a tpId. It is called before back() or
     * finish() so the caller receives it.
     */
    private void doSetResult(Boolean result)
    {
        if (this.tpId != null)
        {
            setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        }
    }

    /**
     * Sends the chosen appointment to the service off the UI thread, then shows the outcome.
     */
    private class ReservationTask extends AsyncTask<ReservationDTO, Void, ResultSdk<String>>
    {
        @Override
        protected ResultSdk<String> doInBackground(ReservationDTO... params)
        {
            return updateAppointment(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<String> result)
        {
            handleAppointmentResult(result);
        }

        protected ResultSdk<String> updateAppointment(ReservationDTO... params)
        {
            ReservationDTO reservationDTO = params[0];
            // Only the access token, task id, date string and time index reach the service.
            return MsfTaskService.getInstance().updateReserveTime(msfUserDTO.getAccessToken(),
                    mTaskId, reservationDTO.getResvDate(), reservationDTO.getResvTime());
        }

        protected void handleAppointmentResult(ResultSdk<String> result)
        {
            if (result.isSuccess())
            {
                Toast.makeText(TaskIdentifyActivity.this, "成功修改预约时间。", Toast.LENGTH_LONG).show();
                // On success the appointment text shown comes from the server's reply, not from
                // the dialog's values.
                deliveryTimeTextView.setText(result.getObject());
                // Once a change succeeds, this stays true, so chooseTimeStamp will not open the
                // dialog again for this screen.
                check = true;//防止重复点击
            }
            else
            {
                DialogUtils.showAlertDialog(TaskIdentifyActivity.this, result.getErrorMessage());
            }
        }

    }

    /**
     * Submits the verification request built in verify and routes the reply to one of three
     * dialogs.
     */
    private class VerifyTask extends AsyncTask<MsfVerifiedTaskRequest, Void, ResultSdk<String>>
    {
        @Override
        protected ResultSdk<String> doInBackground(MsfVerifiedTaskRequest... params)
        {
            return doVerify(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<String> result)
        {
            handleVerifyResult(result);

        }

        protected ResultSdk<String> doVerify(MsfVerifiedTaskRequest... params)
        {
            return MsfTaskService.getInstance().verify(params[0]);
        }

        protected void handleVerifyResult(ResultSdk<String> result)
        {
            // The progress bar is hidden before any branch, so every outcome clears it.
            hideProgressBar();
            if (result.isSuccess())
            {
                // The task is marked done before the dialog appears. Confirming the dialog then
                // returns RESULT_OK to a callApp caller and leaves the screen.
                markTaskDone(mTaskId);
                DialogUtils.showConfirmDialog(TaskIdentifyActivity.this, "核销成功",
                        "确认", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                arg0.dismiss();
                                doSetResult(true);
                                back();
                            }
                        });
            }
            else if (result.is("311"))
            {
                DialogUtils.showConfirmDialog(TaskIdentifyActivity.this,
                        result.getErrorMessage(), "确认", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                Intent intent = new Intent(TaskIdentifyActivity.this,
                                        LoginActivity.class);
                                if (hasActivity(intent))
                                {
                                    startActivity(intent);
                                }
                                arg0.dismiss();
                            }
                        });
            }
            else
            {
                DialogUtils.showAlertDialog(TaskIdentifyActivity.this, result.getErrorMessage());
            }
        }
    }

    /**
     * Sends a sign-in with the coordinates captured at construction, so later location updates do
     * not change this request.
     */
    private class SignInTask extends AsyncTask<Void, Void, ResultSdk<String>>
    {
        private double longitude;
        private double latitude;
        
        public SignInTask(double longitude,double latitude)
        {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        protected ResultSdk<String> doInBackground(Void... params)
        {
            return signIn(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<String> result)
        {
            handleSignInResult(result);
        }

        protected ResultSdk<String> signIn(Void... params)
        {
            MsfSignInRequest msfSignInRequest = new MsfSignInRequest();
            msfSignInRequest.setAccessToken(msfUserDTO.getAccessToken());
            msfSignInRequest.setTaskId(mTaskId);
            
            // The sign call takes the token, task id and the stored coordinates directly.
            return MsfTaskService.getInstance().sign(msfUserDTO.getAccessToken(), mTaskId,longitude,latitude);
        }

        protected void handleSignInResult(ResultSdk<String> result)
        {
            if (result.isSuccess())
            {
                Toast.makeText(TaskIdentifyActivity.this, "上门签到成功。", Toast.LENGTH_LONG).show();
                // After a successful sign-in the button is disabled and the server's returned text
                // is shown as the sign time, matching the state a loaded task with a sign time
                // would have.
                signBtn.setEnabled(false);
                signTextView.setText(result.getObject());
            }
            else
            {
                DialogUtils.showAlertDialog(TaskIdentifyActivity.this, result.getErrorMessage());
            }
        }
    }

    /**
     * Loads the task detail, either by task id or by the callApp triple. The result fills every
     * detail view and seeds the appointment dialog.
     */
    private class QueryTaskDetailTask extends AsyncTask<Void, Void, ResultSdk<TaskDetailDTO>>
    {

        @Override
        protected ResultSdk<TaskDetailDTO> doInBackground(Void... params)
        {
            return queryTaskDetail(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<TaskDetailDTO> result)
        {
            handleTaskDetailResult(result);
        }

        protected ResultSdk<TaskDetailDTO> queryTaskDetail(Void... params)
        {
            MsfQueryTaskDetailRequest request = new MsfQueryTaskDetailRequest();
            request.setAccessToken(msfUserDTO.getAccessToken());
            if (mTaskId == null)
            {
                // Reached only when no taskId extra was given; serviceType and tpId must then be
                // numeric strings, or no query is sent and an error dialog is shown.
                try
                {
                    request.setServiceType(Integer.valueOf(serviceType));
                    request.setOutId(outId);
                    request.setTpId(Long.valueOf(tpId));
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
            else
            {
                request.setTaskId(mTaskId);
            }
            // A null return here means the callApp parameters could not be parsed.
            // handleTaskDetailResult shows a parameter-error dialog for it.
            return MsfTaskService.getInstance().queryTaskDetail(request);
        }

        protected void handleTaskDetailResult(ResultSdk<TaskDetailDTO> result)
        {
            // A successful reply with a null object fills nothing and keeps the screen open, with
            // the progress bar hidden.
            if (result != null && result.isSuccess())
            {
                if (result.getObject() != null)
                {
                    mTaskDetailDTO = result.getObject();
                    // From here on, every request uses the server's task id. On the callApp path
                    // this is the first time mTaskId gets a value.
                    mTaskId = mTaskDetailDTO.getId();
                    ((TextView) findViewById(R.id.img_user_name))
                            .setText(mTaskDetailDTO.getReceiverName());
                    ((TextView) findViewById(R.id.user_name))
                            .setText(mTaskDetailDTO.getReceiverName());
                    ((TextView) findViewById(R.id.task_user_address))
                            .setText(mTaskDetailDTO.getBuyerAddress());
                    (((TextView) findViewById(R.id.task_user_phoneno)))
                            .setText(String.valueOf(mTaskDetailDTO.getReceiverMobile()));
                    ((TextView) findViewById(R.id.tips_content)).setText(Html.fromHtml(String
                            .format("确认码已经发送到用户%s<font color=\"#4A90E2\">（%s）</font>手机中，也可以在“手淘 - 我的淘宝 - 我的订单 - 订单详情”中查看确认码，请服务完成后向用户索取",
                                    mTaskDetailDTO.getReceiverName(),
                                    mTaskDetailDTO.getReceiverMobile())));
                    signTextView.setText(mTaskDetailDTO.getSignTime());
                    // The sign button is enabled only when no sign time is recorded, null or blank
                    // alike.
                    if (mTaskDetailDTO.getSignTime() == null
                            || mTaskDetailDTO.getSignTime().trim().equals(""))
                    {
                        signBtn.setEnabled(true);
                    }
                    else
                    {
                        signBtn.setEnabled(false);
                    }

                    deliveryTimeTextView.setText(mTaskDetailDTO.getAppointTimeStr());
                    // Any exception while reading resvDate falls back to 0, and a 0 value is
                    // replaced by the current time, so the date picker always gets a real date.
                    try
                    {
                        currentTime = mTaskDetailDTO.getResvDate();
                    }
                    catch (Exception e)
                    {
                        currentTime = 0;
                    }
                    if (0 == currentTime)
                    {
                        currentTime = System.currentTimeMillis();
                    }
                    selectTimeOffset = mTaskDetailDTO.getResvTime();
                    // The adapter takes its item list from the same detail object.
                    auctionsAdapter.setAuctionList(result.getObject().getAuctionList());
                    auctionsAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                // A null result means bad callApp parameters. The confirm button reports
                // RESULT_CANCELED to a callApp caller and closes the screen.
                DialogUtils.showConfirmDialog(TaskIdentifyActivity.this,
                        result == null ? "任务参数错误" : result.getErrorMessage(), "确认",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                arg0.dismiss();
                                doSetResult(false);
                                finish();
                            }
                        });
            }
            // Runs for every outcome, matching the showProgressBar call made before the query
            // started.
            hideProgressBar();

        }

    }

    /**
     * Asks the service to resend the confirmation code for mTaskId, then starts the button
     * countdown.
     */
    private class SendCodeTask extends AsyncTask<Void, Void, ResultSdk<String>>
    {

        @Override
        protected ResultSdk<String> doInBackground(Void... params)
        {
            return requestSendCode(params);
        }

        @Override
        protected void onPostExecute(ResultSdk<String> result)
        {
            handleSendCodeResult(result);
        }

        protected ResultSdk<String> requestSendCode(Void... params)
        {
            return MsfTaskService.getInstance().resendCode(mTaskId,
                    msfUserDTO.getAccessToken());
        }

        protected void handleSendCodeResult(ResultSdk<String> result)
        {
            // The progress bar started in sendCode is cleared here for both outcomes.
            hideProgressBar();
            if (result.isSuccess())
            {
                // Success and failure both start the countdown, so the button is disabled for
                // about 59 seconds even after a failed resend.
                mHandler.sendEmptyMessage(WAITBTN);
            }
            else
            {
                mHandler.sendEmptyMessage(WAITBTN);
                DialogUtils.showAlertDialog(TaskIdentifyActivity.this, result.getErrorMessage());
            }
        }
    }

}
