/*
 * Submits an order verification made of the receiver's mobile number, an optional order id, at
 * least one photo and the device location. While the screen is resumed, LocationManager feeds
 * location fixes to mHandler. Photos come from the system camera or CameraActivity and are kept in
 * imgs, a list the grid adapter shares. checkVcode validates the form and starts the background
 * work, where backRun encodes the photos, sends a synchronous POST and posts the parsed Result
 * back as PRIDENTIFY. On success the stored verification count grows by one and the form is
 * cleared, while code 313 reveals the scanner layout.
 */
package com.tmall.mmaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.GridViewAdapter;
import com.tmall.mmaster.common.AppConfig;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.common.db.MessageStore;
import com.tmall.mmaster.common.db.UserStore;
import com.tmall.mmaster.common.location.TMLocation;
import com.tmall.mmaster.manager.identify.IdentifyManager;
import com.tmall.mmaster.manager.identify.mtop.HomecenterMsfIdentifyRequest;
import com.tmall.mmaster.manager.location.LocationManager;
import com.tmall.mmaster.mtop.MsfIdentifyDTO;
import com.tmall.mmaster.mtop.MsfUserDTO;
import com.tmall.mmaster.mtop.Result;
import com.tmall.mmaster.scanner.zxing.activity.MipcaActivityCapture;
import com.tmall.mmaster.util.CameraResultHelper;
import com.tmall.mmaster.util.TempFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class VerifyextActivity extends BaseActivity {

    private final String TAG = VerifyextActivity.class.getSimpleName();

    /**
     * These are request codes for startActivityForResult: CAMERARS for the in-app CameraActivity
     * and IMAGEVIEW for the image preview. PRCAMERARS and PRIDENTIFY are handler message codes,
     * not request codes.
     */
    private final int CAMERARS = 100;
    private final int PRCAMERARS = 10001;
    private final int PRIDENTIFY = 10002;
    private final int IMAGEVIEW = 10006;

    /**
     * SCANNIN_GREQUEST_CODE is the scanner's request code. IMAGECAPTURE is the system camera's,
     * and its result is read back from mTempFilePath.
     */
    private static final int SCANNIN_GREQUEST_CODE = 50001;
    public static final int IMAGECAPTURE = 10008;

    /**
     * These are the coordinates sent with the request. They start at 0.0 and change only in
     * checktLocation.
     */
    private double mLongitude;
    private double mLatitude;
    private Long shmobile;
    private Long orderId;
    private int num = 0;//扩展工具核销订单数
    private EditText order_et = null;
    private EditText mobile_et = null;
    private Handler mHandler;
    private View showscannerlayout = null;
    private TMLocation tlocation;
    private GridView gridView;
    private GridViewAdapter gridViewAdapter;
    /**
     * Holds the grid position last tapped. The IMAGEVIEW result removes the image at this index.
     */
    private int currentIdx = -1;
    /**
     * The same list instance is handed to the grid adapter, so each add, remove or clear has to be
     * followed by notifyDataSetChanged, and the field must not be replaced.
     */
    private List<byte[]> imgs = new LinkedList<byte[]>();
    private MsfUserDTO userDTO;
    /**
     * Path of the temp file that the system camera writes into. imageCapture sets it, and the
     * IMAGECAPTURE result reads it back.
     */
    private String mTempFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verifyext);
        initProgressDialog();
        initHandler();
        initTitleView();
        initBodyView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the count and the user on each resume and asks for a location fix, which arrives
        // at mHandler as R.id.locationonce. onPause stops the location updates.
        num = UserStore.getVerifyCount(this);
        userDTO = UserStore.getUser(this);
        LocationManager.getInstance().requestLocation(this, mHandler, R.id.locationonce);
        LocationManager.getInstance().start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocationManager.getInstance().stop();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A fix replaces tlocation only when obj is a TMLocation. Otherwise the
                    // previous fix stays.
                    case R.id.locationonce:
                        hideProgressBar();
                        if (msg.obj instanceof TMLocation) {
                            TMLocation location = (TMLocation) msg.obj;
                            tlocation = location;
                        }
                        break;
                    // Launches the capture, then hides the progress bar that photograph or the
                    // grid's add cell showed.
                    case PRCAMERARS:
                        imageCapture();
                        hideProgressBar();
                        break;
                    case PRIDENTIFY:
                        hideProgressBar();
                        if (msg.obj instanceof Result) {
                            Result result = (Result) msg.obj;
                            switch (result.getErrorCode()) {
                                case 0:
                                    verifyOk();
                                    break;
                                // Code 313 reveals the scanner layout so an order id can be
                                // scanned, and also shows the server's message.
                                case 313:
                                    showscannerlayout.setVisibility(View.VISIBLE);
                                    Toast.makeText(VerifyextActivity.this, result.getErrorMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(VerifyextActivity.this, result.getErrorMessage(), Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                        break;
                }

            }
        };
    }

    /**
     * Counts the verification and saves the count before the dialog appears. Confirming clears
     * both inputs, hides the scanner layout, empties the photos and closes the screen. A failure
     * to show the dialog is only logged, and by then the count is already saved.
     */
    private void verifyOk() {
        num++;
        UserStore.saveVerifyCount(this, num);
        try {
            new AlertDialog.Builder(VerifyextActivity.this).setTitle("友情提示")
                    .setMessage("核销成功.")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                order_et.setText("");
                                mobile_et.setText("");
                                showscannerlayout.setVisibility(View.GONE);
                                imgs.clear();
                                gridViewAdapter.notifyDataSetChanged();
                                back();
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "", e);
                            }
                        }
                    }).show();
        } catch (Exception e) {
            Log.e(TAG, "show dialog meet exception", e);
        }
    }

    private void initTitleView() {
        Button backButton = (Button) findViewById(R.id.button_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        TextView topTitleTV = (TextView) findViewById(R.id.top_title);
        topTitleTV.setText(R.string.title);
    }

    private void initBodyView() {
        order_et = (EditText) findViewById(R.id.orderid_EditText);
        mobile_et = (EditText) findViewById(R.id.mobile_EditText);
        showscannerlayout = findViewById(R.id.showscanner);

        gridView = (GridView) findViewById(R.id.id_gridView);
        gridViewAdapter = new GridViewAdapter(getApplicationContext(), imgs, true);
        gridView.setAdapter(gridViewAdapter);
        // Positions below imgs.size() open the existing photo in MImgActivity. Any other position
        // is taken as a request for a new photo through the PRCAMERARS message.
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long id) {
                currentIdx = pos;
                if (pos < imgs.size()) {
                    Intent intent = new Intent(VerifyextActivity.this,
                            MImgActivity.class);
                    intent.putExtra("imgbtye", imgs.get(pos));
                    startActivityForResult(intent, IMAGEVIEW);
                    overridePendingTransition(-1, -1);
                } else {
                    showProgressBar();
                    mHandler.sendEmptyMessage(PRCAMERARS);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // The scanner returns the decoded text under the extras key "result", which
                // replaces the order id field.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    order_et.setText(bundle.getString("result"));
                    hideProgressBar();
                }
                break;
            case CAMERARS:
                if (requestCode == CAMERARS) {
                    if (resultCode == RESULT_OK) {
                        // The in-app camera returns the image bytes under the extra "imgbtye", the
                        // same key used when sending bytes to MImgActivity.
                        byte[] imgdata = data.getByteArrayExtra("imgbtye");
                        imgs.add(imgdata);
                        Log.w(TAG, "imgdata[]:" + imgdata.length);
                        gridViewAdapter.notifyDataSetChanged();
                        System.gc();
                    }
                }
                break;
            case IMAGECAPTURE:
                if (resultCode == RESULT_OK) {
                    try {
                        // A null image is skipped and any exception is logged, so a failed capture
                        // leaves the list unchanged.
                        byte[] imgdata = CameraResultHelper.getCapturedImage(data, this, mTempFilePath);
                        if (imgdata != null) {
                            imgs.add(imgdata);
                            gridViewAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "meet exception to captured", e);
                    }
                }
                break;
            case IMAGEVIEW:
                // RESULT_OK from the preview means delete, so the image at currentIdx is removed.
                if (resultCode == RESULT_OK) {
                    imgs.remove(currentIdx);
                    gridViewAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    /**
     * Shows the progress bar and leaves the capture to the handler's PRCAMERARS case.
     */
    public void photograph(View view) {
        showProgressBar();
        mHandler.sendEmptyMessage(PRCAMERARS);
    }

    public void scannerOrder(View view) {
        // Re-creates the progress dialog. The scanner result hides it on RESULT_OK.
        initProgressDialog();
        Intent intent = new Intent();
        intent.setClass(VerifyextActivity.this, MipcaActivityCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        TBS.Adv.ctrlClickedOnPage(getPageKey(), CT.Button, "SCANNERORDER");
    }

    /**
     * Checks the fields in order. The receiver's mobile must be non-empty and parse as a Long,
     * e.g. "13800000000". The order id is optional, and anything empty or non-numeric becomes null
     * and is left out of the request. At least one photo is required, and only then does the
     * background work start.
     */
    public void checkVcode(View view) {

        String svmobile = mobile_et.getText().toString().trim();
        if (TextUtils.isEmpty(svmobile)) {
            Toast.makeText(this, "收货人手机号码不能为空。", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            shmobile = Long.valueOf(svmobile);
        } catch (Exception e) {
            Toast.makeText(this, "请输入合法的手机号。", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            orderId = Long.valueOf(order_et.getText().toString().trim());
        } catch (Exception e) {
            orderId = null;
        }
        if (imgs == null || imgs.size() == 0) {
            Toast.makeText(this, "请至少拍摄一张照片。", Toast.LENGTH_SHORT).show();
        } else {
            TBS.Adv.ctrlClickedOnPage(getPageKey(), CT.Button, "CHECKVCODEEXT");
            showProgressBar();
            startBackThread();
        }
    }

    /**
     * If no fix has arrived, tlocation is null and the coordinates keep their previous values. A
     * fix with either coordinate at 0.0, e.g. longitude 120.1 and latitude 0.0, falls back to the
     * stored location.
     */
    private void checktLocation() {

        if (tlocation != null) {
            // fall back to the stored location when the current fix has no coordinates
            if (tlocation.longitude != 0.0
                    && tlocation.latitude != 0.0) {
                mLongitude = tlocation.longitude;
                mLatitude = tlocation.latitude;
            } else {
                MessageStore msgdb = new MessageStore(this);
                TMLocation dLocation = msgdb.getLocation();
                mLongitude = dLocation.longitude;
                mLatitude = dLocation.latitude;
            }
        }
    }

    @Override
    public void backRun() {

        checktLocation();

        // Each photo is Base64 encoded with the DEFAULT flags, which insert line breaks, and the
        // photos are sent in capture order.
        List<String> strImgs = new ArrayList<String>();
        for (int i = 0; i < imgs.size(); i++) {
            strImgs.add(Base64.encodeToString(imgs.get(i), Base64.DEFAULT));
        }

        MsfIdentifyDTO reqpdt = new MsfIdentifyDTO();
        reqpdt.setIdentifyUserMobile(userDTO.getMobile());
        reqpdt.setDeviceId(DeviceInfo.getImei());
        // This mobile is overwritten below by shmobile, so the receiver's number is what gets
        // sent. It still parses DeviceInfo's mobile, which throws if that is not numeric.
        reqpdt.setMobile(Long.valueOf(DeviceInfo.getMobile()));
        reqpdt.setDeviceId(DeviceInfo.getImei());
        reqpdt.setIdentifyLatitude(mLatitude);
        reqpdt.setIdentifyLongitude(mLongitude);
        reqpdt.setImgs(strImgs);
        reqpdt.setMobile(shmobile);
        // The order id is set only when checkVcode parsed one.
        if (orderId != null) {
            reqpdt.setOrderId(orderId);
        }

        HomecenterMsfIdentifyRequest request = new HomecenterMsfIdentifyRequest();
        request.setMsfIdentifyDTO(JSON.toJSONString(reqpdt, true));
        // Marks a verification as pending in UserStore before the blocking POST. Nothing in this
        // method clears the flag.
        UserStore.setVerifyPending(this, true);
        MtopBuilder builder = Mtop.instance(this.getApplicationContext()).build(request, DeviceInfo.getClientId());
        builder.setConnectionTimeoutMilliSecond(AppConfig.getConnectTimeout());
        builder.setSocketTimeoutMilliSecond(AppConfig.getSocketTimeout());
        builder.reqMethod(MethodEnum.POST);
        MtopResponse response = builder.syncRequest();
        // IdentifyManager turns the response into the Result that the handler's PRIDENTIFY case
        // reads.
        Result result = IdentifyManager.getInstance().parseResponse(response);

        Message msg = new Message();
        msg.what = PRIDENTIFY;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    private void imageCapture() {
        // The useSystemCamera preference, true by default, selects the system camera. Otherwise
        // the in-app CameraActivity is used.
        boolean systemCamera = UserStore.getBoolean(this, "useSystemCamera", true);
        if (systemCamera) {
            try {
                mTempFilePath = TempFileHelper.createTempFile(this);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                final Intent launchIntentForPackage = this.getPackageManager()
                        .getLaunchIntentForPackage("com.android.camera");
                // The com.android.camera package is targeted only when it has a launch intent.
                // Otherwise any app that handles ACTION_IMAGE_CAPTURE may answer.
                if (launchIntentForPackage != null) {
                    intent.setPackage("com.android.camera");
                }
                // EXTRA_OUTPUT makes the camera write the full image to the temp file instead of
                // returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempFilePath)));
                startActivityForResult(intent, IMAGECAPTURE);
            } catch (Throwable e) {
                Log.e(TAG, "meet exception", e);
                startActivityForResult(new Intent(this, CameraActivity.class), CAMERARS);
                overridePendingTransition(-1, -1);
            }
        } else {
            startActivityForResult(new Intent(this, CameraActivity.class), CAMERARS);
            overridePendingTransition(-1, -1);
        }
    }
}
