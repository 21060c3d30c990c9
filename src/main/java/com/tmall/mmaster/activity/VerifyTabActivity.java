/*
 * Shows a form for entering a 10-character code and attaching at least one photo, then submits
 * both for verification. The submit button is enabled only when the code field is non-empty and
 * photos exist; the text watcher and checkEnableBtn keep hasTypeCode and hasImg current. verify
 * calls verifyBySericeType(null), which builds an MsfIdentifyDTO and runs IdentifyTask, whose
 * result comes back to mHandler as message 2100. A "339" result carries a JSON list of service
 * types: choose shows them in a single-choice dialog, then submits again with the chosen type.
 * Photos are added and removed through onActivityResult with request codes 2001 and 2002.
 */
package com.tmall.mmaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.UploadImgGridViewAdapter;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfIdentifyDTO;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.task.IdentifyTask;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.util.NetUtils;
import com.tmall.mmaster.widget.DialogUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 子模块:输入10位核销码
 */
public class VerifyTabActivity extends BaseActivity {
    private static final String TAG = VerifyTabActivity.class.getSimpleName();

    private EditText msf_vcode_EditText = null;
    private Button verify_btn;

    /**
     * Receives the IdentifyTask result as message 2100; it is created in initHandler during
     * onCreate, so it exists before any submission can start.
     */
    private Handler mHandler;
    /**
     * 是否已经输入了服务码
     */
    private boolean hasTypeCode = false;

    /**
     * 是否上传了凭证
     */
    private boolean hasImg = false;

    private GridView gridView;
    /**
     * 上传图片的适配器
     */
    private UploadImgGridViewAdapter uploadImgGridViewAdapter;

    private Button msf_sm_btn;

    //服务类型
    private Integer serviceType = null;

    /**
     * Labels from the last "339" result, in the same order the choice dialog lists them, so a
     * dialog index looks up its type through serviceTypeKV.
     */
    private String[] items = null;

    /**
     * Maps each label to its numeric service type; insertion order follows the JSON array, which
     * keeps items in step with it.
     */
    private LinkedHashMap<String, Integer> serviceTypeKV;

    /**
     * Loaded from SessionManager2 at creation; its mobile number is attached to every submission
     * when it parses as a long.
     */
    private MsfUserDTO mUserDTO;

    /**
     * Icon font loaded from the app assets and applied to the back button and the hint views.
     */
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title request has to come before setContentView, and the layout has to be set
        // before the init methods look up views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verify);

        typeface = Typeface.createFromAsset(getAssets(), "tae_sdk_plugins/msficonfont.ttf");
        mUserDTO = SessionManager2.loadUserData(this);
        UTPageName = "VerifyTabWithTenCodePage";
        initTitleView();
        initBodyView();
        initHandler();
        startLocationService();
    }

    /**
     * 初始化标题
     */
    private void initTitleView() {
        Button backBtn = (Button) this.findViewById(R.id.mag_back_btn);
        backBtn.setTypeface(typeface);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backBtn.setVisibility(View.VISIBLE);
        TextView topTitle = (TextView) this.findViewById(R.id.top_title);
        topTitle.setText("10位核销码");
    }

    /**
     * 初始化界面
     */
    private void initBodyView() {
        verify_btn = (Button) this.findViewById(R.id.verify);
        // Starts disabled; only the text watcher and checkEnableBtn ever enable it.
        verify_btn.setEnabled(false);
        msf_vcode_EditText = (EditText) this.findViewById(R.id.msf_vcode_EditText);
        // The length filter caps input at 10 characters, so longer typed or pasted text is cut to
        // its first 10.
        msf_vcode_EditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});//长度为10
        msf_vcode_EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Typing enables the button only if a photo is already there; for example,
                // entering "1" with no photo sets hasTypeCode but leaves the button disabled until
                // checkEnableBtn finds a photo. Clearing the field always disables it.
                if (arg0.toString().length() > 0) {
                    hasTypeCode = true;
                    if (hasImg) {
                        verify_btn.setEnabled(true);
                    }
                } else {
                    hasTypeCode = false;
                    verify_btn.setEnabled(false);
                }
            }
        });
        msf_sm_btn = (Button) this.findViewById(R.id.scan);
        msf_sm_btn.setVisibility(View.GONE);
        gridView = (GridView) this.findViewById(R.id.upload_img_gridView);
        uploadImgGridViewAdapter = new UploadImgGridViewAdapter(this, false);
        gridView.setAdapter(uploadImgGridViewAdapter);
        uploadImgGridViewAdapter.addItem(null, null);
        uploadImgGridViewAdapter.notifyDataSetChanged();

        TextView hintText = (TextView) findViewById(R.id.hintText);
        hintText.setTypeface(typeface);

        ((TextView) findViewById(R.id.hintStar)).setTypeface(typeface);
    }


    /**
     * 初始化 Handler
     */
    private void initHandler() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // 核销请求返回
                if (msg.what == 2100) {
                    final ResultSdk resultSdk = (ResultSdk) msg.obj;
                    // Branches are checked in order: success, code "311", code "339", then any
                    // other failure shows its error message; hideProgressBar runs after every
                    // branch.
                    if (resultSdk.isSuccess()) {
                        DialogUtils.showAlertDialog(VerifyTabActivity.this, "核销成功", "确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // back() runs only after the user confirms the success dialog.
                                back();
                            }
                        });
                    } else if (resultSdk.is("311")) {
                        DialogUtils.showAlertDialog(VerifyTabActivity.this, resultSdk.getErrorMessage(), "确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(VerifyTabActivity.this, LoginActivity.class);
                                // The login screen opens only if hasActivity accepts the intent;
                                // the dialog is dismissed either way.
                                if (hasActivity(i)) {
                                    startActivity(i);
                                }
                                dialog.dismiss();
                            }
                        });
                    } else if (resultSdk.is("339")){
                        // For "339" the result object is the JSON text of the service-type
                        // choices; the progress bar is hidden while the user picks.
                        choose((String) resultSdk.getObject());
                    } else{
                        DialogUtils.showAlertDialog(VerifyTabActivity.this, resultSdk.getErrorMessage());
                    }
                    hideProgressBar();
                }
            }
        };
    }


    /**
     * Parses a JSON array of objects with "v" as the label and "k" as the type, then asks the user
     * to pick one. Example: [{"k":1,"v":"A"},{"k":2,"v":"B"}] gives items ["A","B"], with
     * serviceType starting at 1. If two objects share a label, the later "k" replaces the earlier
     * one and the label appears only once.
     */
    private void choose(String json){

        JSONArray jsonArray = JSON.parseArray(json);
        serviceTypeKV = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = (JSONObject)jsonArray.get(i);
            serviceTypeKV.put(jsonObject.getString("v"), jsonObject.getIntValue("k"));
        }

        items = new String[serviceTypeKV.size()];
        items = serviceTypeKV.keySet().toArray(items);
        // Preselecting index 0 matches the dialog's initial checked item, so pressing OK without
        // tapping submits the first type.
        serviceType = serviceTypeKV.get(items[0]);

        AlertDialog.Builder builder = DialogUtils.createBuilder(this, true);
        builder.setTitle("请选择核销类型");

        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dia, int which) {
                serviceType = serviceTypeKV.get(items[which]);
                LogUtils.log(TAG, "items:" + items + " serviceType:" + String.valueOf(serviceType) + " serviceTypeKV:" + String.valueOf(serviceTypeKV));
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dia, int which) {
                // Resubmits with the chosen type; this goes through the same network, code and
                // photo checks as the first attempt.
                verifyBySericeType(serviceType);
            }
        });
        builder.show();

    }

    /**
     * 根据服务类型提交服务码进行核销
     */
    public void  verifyBySericeType(Integer tmpserviceType){

        // Checks run in order: network, then code, then photos. Each failure shows a toast and
        // returns before the progress bar is shown.
        if (!NetUtils.isNetworkConnected(VerifyTabActivity.this)) {
            DialogUtils.showToast(VerifyTabActivity.this, getString(R.string.network_error));
            return;
        }

        /**
         * 若没有输服务码，提示错误
         */
        String msf_vcode = msf_vcode_EditText.getText().toString().trim();
        if (TextUtils.isEmpty(msf_vcode)) {
            DialogUtils.showToast(VerifyTabActivity.this, "请输入服务码");
            return;
        }

        List<String> items = uploadImgGridViewAdapter.getItems();
        if (items == null || items.size() == 0) {
            DialogUtils.showToast(VerifyTabActivity.this, "至少需要一张照片");
            return;
        }

        MsfIdentifyDTO dto = new MsfIdentifyDTO();
        dto.setIdentifyCode(msf_vcode);
        dto.setTtid(DeviceInfo.getClientId());
        dto.setDeviceId(DeviceInfo.getImei());
        dto.setIdentifySource(DeviceInfo.getClientId());
        dto.setImgUrls(items);
        // verify passes null, so the first attempt sends no service type; only a resubmission from
        // choose includes one.
        if (tmpserviceType != null){
            dto.setServiceType(tmpserviceType);
        }

        // Coordinates are added only when mLocationDTO is set at submission time; otherwise the
        // request goes without them.
        if (mLocationDTO != null) {
            dto.setIdentifyLatitude(mLocationDTO.getLatitude());
            dto.setIdentifyLongitude(mLocationDTO.getLongitude());
        }

        // If the mobile number is missing or not numeric, the exception is only logged and the
        // submission continues without it.
        try {
            dto.setIdentifyUserMobile(Long.valueOf(mUserDTO.getMobile()));
        } catch (Exception e) {
            LogUtils.log(TAG, "", e);
        }
        // The progress bar stays until mHandler gets message 2100 and calls hideProgressBar.
        showProgressBar();
        new IdentifyTask(mHandler, 2100).execute(dto);
    }


    /**
     * 核销
     *
     * @param v
     */
    public void verify(View v) {
        verifyBySericeType(null);
    }

    /**
     * 重发10位核销码
     *
     * @param v
     */
    public void resend10Identify(View v) {
        // The resend screen opens only when hasActivity accepts the intent.
        Intent i = new Intent(this, Resend10IdentifyCodeActivity.class);
        if (hasActivity(i)) {
            startActivity(i);
        }
    }


    /**
     * 判断是否可以使能核销提交按钮
     */
    public void checkEnableBtn() {
        // hasImg is recomputed from the adapter's current items, so removing the last photo
        // disables the button even when a code is typed.
        List<String> items = uploadImgGridViewAdapter.getItems();
        hasImg = (items != null && items.size() > 0);
        if (hasTypeCode && hasImg) {
            verify_btn.setEnabled(true);
        } else {
            verify_btn.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here; every other result code goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            // 上传图片
            if (2001 == requestCode) {
                // A result with no "object" URL adds nothing, and the progress bar stays as it is.
                String url = data.getStringExtra("object");
                if (url != null) {
                    uploadImgGridViewAdapter.addItem(url, (Uri) data.getParcelableExtra("uri"));
                    uploadImgGridViewAdapter.notifyDataSetChanged();
                    hideProgressBar();
                }
            // 删除图片
            } else if (2002 == requestCode) {
                // A missing index defaults to -1 and fails the range check, as does any index at
                // or beyond getCount, so nothing is removed.
                int removeImgIndex = data.getIntExtra("removeImgIndex", -1);
                if (removeImgIndex >= 0 && removeImgIndex < uploadImgGridViewAdapter.getCount()) {
                    uploadImgGridViewAdapter.removeItem(removeImgIndex);
                    uploadImgGridViewAdapter.notifyDataSetChanged();
                    hideProgressBar();
                }
            }
            // Runs after every OK result, whichever request code it had, so the button state
            // follows the current photo list.
            checkEnableBtn();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
