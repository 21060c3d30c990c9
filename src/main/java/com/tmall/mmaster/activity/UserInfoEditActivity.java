/*
 * Lets the user change their name and company, sends the change to the server and saves it locally
 * once confirmed. onResume fills the form from UserStore. checkSave validates the form and copies
 * the trimmed inputs into the name and companyName fields, which backRun reads off the UI thread
 * to build and send the update. backRun posts a SAVE_USER message whose Result the handler turns
 * into a confirmation dialog or an error toast. The copy in UserStore changes only when the
 * dialog's button is tapped, after which the screen closes.
 */
package com.tmall.mmaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.tmall.mmaster.R;
import com.tmall.mmaster.common.AppConfig;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.common.db.UserStore;
import com.tmall.mmaster.manager.login.mtop.HomecenterMsfUpdateRequest;
import com.tmall.mmaster.mtop.MsfUserDTO;
import com.tmall.mmaster.mtop.Result;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class UserInfoEditActivity extends BaseActivity{
	private TextView editName = null;
	private EditText company = null;
	private Handler mHandler;
	private static final int SAVE_USER = 100001;
	private MsfUserDTO userDTO;
	/**
	 * These hold the trimmed values captured by checkSave. backRun sends them, and the success
	 * dialog copies them into userDTO, so they must be set before the background work starts.
	 */
	private String name;
	private String companyName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfo_edit);
		initProgressDialog();
		initTitleView();
		initBodyView();
		initHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		userDTO = UserStore.getUser(this);
		editName.setText(userDTO.getName());
		String UserCompany = userDTO.getCompanyName();
		company.setText(UserCompany);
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
		topTitleTV.setText("编辑用户信息");
		View layout = findViewById(R.id.title_bg);
		layout.setBackgroundResource(R.drawable.userbg_up);
	}
	
	private void initBodyView(){
		editName = (TextView) findViewById(R.id.useredit_name);
		company = (EditText) findViewById(R.id.useredit_company);
	}
	
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only SAVE_USER is handled. For a message whose obj is not a Result, the handler
				// just hides the progress bar.
				switch (msg.what) {
				case SAVE_USER:
					hideProgressBar();
					if (msg.obj instanceof Result) {
						Result result = (Result) msg.obj;
						switch (result.getErrorCode()) {
						// Error code 0 means the server accepted the update. Only then is the
						// local user rewritten, inside the dialog's button handler, just before
						// the screen closes.
						case 0:
							new AlertDialog.Builder(UserInfoEditActivity.this)
									.setTitle("友情提示")
									.setMessage(
											"保存成功.")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														userDTO.setCompanyName(companyName);
														userDTO.setName(name);
														UserStore.saveUser(userDTO, UserInfoEditActivity.this);
														back();
													} catch (Exception e) {
														Log.e(this.getClass()
																.getName(),
																"", e);
													}
												}
											}).show();
							break;
						// Any other code, including the -9999 that backRun sets for a non-success
						// return code, shows the message carried by the Result.
						default:
							Toast.makeText(UserInfoEditActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
							break;
						}
					}
					break;
				}
			}
		};
	}
	
	/**
	 * An empty or whitespace-only name is rejected with a toast, while the company may be empty.
	 * The company is read only after the name check passes.
	 */
	public void checkSave(View view){
		name = editName.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
		}else{
			companyName = company.getText().toString().trim();
			TBS.Adv.ctrlClickedOnPage(getPageKey(), CT.Button, "saveUserInfo");
			showProgressBar();
			startBackThread();	
		}
		
	}
	
	@Override
	public void back() {
		finish();
	}
	
	@Override
	public void backRun(){
		
		// Builds a new DTO rather than sending userDTO. It carries the stored mobile, the device
		// IMEI and the two edited values.
		HomecenterMsfUpdateRequest request = new HomecenterMsfUpdateRequest();
		MsfUserDTO msfUserDTO = new MsfUserDTO();
		msfUserDTO.setMobile(userDTO.getMobile());
		msfUserDTO.setDeviceId(DeviceInfo.getImei());
		msfUserDTO.setCompanyName(companyName);
		msfUserDTO.setName(name);
		
		String content = JSON.toJSONString(msfUserDTO,true);
		Log.d("UserInfoEditActivity", content);
		request.setMsfUserDTO(content);
		// This is a synchronous POST with timeouts from AppConfig, so the call blocks until a
		// response or a timeout and has to run off the UI thread.
		MtopBuilder builder = Mtop.instance(this.getApplicationContext()).build(request, DeviceInfo.getClientId());
		builder.setConnectionTimeoutMilliSecond(AppConfig.getConnectTimeout());
		builder.setSocketTimeoutMilliSecond(AppConfig.getSocketTimeout());
		builder.reqMethod(MethodEnum.POST);
		MtopResponse response = builder.syncRequest();
		Result result = new Result();
		// A null response leaves the Result as freshly constructed. Return codes SUCCESS and
		// UNKNOWN_FAIL_CODE are both parsed from the body's "data" object, and any other code
		// becomes error -9999 with the response's message.
		if (response != null) {
			Log.d("update", response.toString());
			if (response.getRetCode().equals("SUCCESS")||"UNKNOWN_FAIL_CODE".equals(response.getRetCode())) {
				String data = new String(response.getBytedata());
				result.initByJson(JSONObject.parseObject(data).getJSONObject("data"));
			} else {
				result.setErrorCode(-9999);
				result.setErrorMessage(response.getRetMsg());
			}
		}

		// The Result goes back through mHandler so that the dialog and toasts are shown on the
		// thread that created the handler.
		Message msg = new Message();
		msg.what = SAVE_USER;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
}
