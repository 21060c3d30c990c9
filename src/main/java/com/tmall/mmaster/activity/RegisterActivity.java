/*
 * Collects a name, company and optional avatar to register a user whose mobile number and identify
 * code arrive in the launching Intent, then opens the main tab on success. onCreate reads the
 * extras, builds the views and creates mHandler. Tapping either avatar view opens
 * PicDialogActivity, whose result (request 2000) sets imgObject and the shown image. registerDone
 * checks the input, fills userDTO and calls startBackThread. backRun sends the model's result to
 * mHandler as a PRREGISTER message, and handleMessage then either saves the user with its new
 * access token or shows the error.
 */
package com.tmall.mmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.dialog.PicDialogActivity;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.model.RegisterModel;
import com.tmall.mmaster.util.NetUtils;
import com.tmall.mmaster.widget.DialogUtils;

public class RegisterActivity extends BaseActivity{

	//就是class的名字
	private final String TAG = RegisterActivity.class.getSimpleName();

	/**
	 * Message code linking backRun's result to the branch in handleMessage; messages with any
	 * other what value are ignored.
	 */
	private final int PRREGISTER=  201;
	private Typeface typeface;

	private EditText name;
	private EditText comp;

	private String identifyCode;
	private String mobile;
	private MsfUserDTO userDTO;

	private Handler mHandler;

	private SimpleDraweeView circle_img;
	private View face_circle;

	/**
	 * Set from the "padding" extra; when true, the form is prefilled from the locally saved user
	 * instead of starting from a blank MsfUserDTO.
	 */
	private boolean padding=false;
	private boolean isShow = false;
	/**
	 * Value of the "object" extra returned by the picker; it stays null until a picture is chosen,
	 * and only a non-null value is copied into userDTO's pic URL in backRun.
	 */
	private String imgObject = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UTPageName = "RegisterPage";

		Intent intent =getIntent();
		identifyCode =intent.getStringExtra("identifyCode");
		// A missing extra yields 0, so mobile becomes "0"; a value such as 12345 becomes "12345".
		mobile =intent.getLongExtra("mobile",0)+"";
		padding =intent.getBooleanExtra("padding",false);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		// The icon font supplies the glyphs for the back button and tv_icon, so it must be loaded
		// before initTitleView and initBodyView apply it.
		typeface = Typeface.createFromAsset(getAssets(),"tae_sdk_plugins/msficonfont.ttf");


		//初始化view：非耗时
		initTitleView();
		initBodyView();

		//准备handler，处理注册的回调
		initHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//获取地理位置信息
		startLocationService();

		if(padding && isShow)
		Toast.makeText(this, "需要补全注册信息。", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void back() {
		super.back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocationService();
	}

	private void initTitleView(){
		//back
		Button back = (Button) findViewById(R.id.bt_left);
		back.setVisibility(View.VISIBLE);
		back.setTypeface(typeface);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		//title
		TextView title = (TextView) findViewById(R.id.tv_title_header);
		title.setText(R.string.register_title);
	}

	private void initBodyView(){

		//for icon
		TextView tv_icon = (TextView) findViewById(R.id.tv_icon);
		tv_icon.setTypeface(typeface);

		//姓名
		name = (EditText) findViewById(R.id.et_name);
		comp = (EditText) findViewById(R.id.et_comp);

		//选择/照相
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent selectIntent=new Intent(RegisterActivity.this,PicDialogActivity.class);
				selectIntent.putExtra("openCrop",true);
				if(hasActivity(selectIntent))
				startActivityForResult(selectIntent, 2000);
			}
		};

		circle_img= (SimpleDraweeView) findViewById(R.id.circle_img);
		// Hidden at first; face_circle is the visible placeholder until a picture comes back.
		circle_img.setVisibility(View.GONE);
		circle_img.setFocusable(true);
		circle_img.setClickable(true);
		circle_img.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Gaining focus acts as a click, so moving focus onto the view also opens the
				// picker.
				if (b == true) {
					view.performClick();
				}
			}
		});
		circle_img.setOnClickListener(listener);

		face_circle = (View) findViewById(R.id.face_circle);
		face_circle.setFocusable(true);
		face_circle.setClickable(true);
		face_circle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b == true) {
					view.performClick();
				}
			}
		});
		face_circle.setOnClickListener(listener);

		if(padding){
			//从本地读取保存的注册信息
			userDTO = SessionManager2.loadUserData(this);
			// Each saved field is copied only when non-empty; otherwise the view keeps the
			// layout's value.
			if(userDTO!=null){
				//name
				if(!TextUtils.isEmpty(userDTO.getName()))
					name.setText(userDTO.getName());
				//comp
				if(!TextUtils.isEmpty(userDTO.getCompanyName()))
					comp.setText(userDTO.getCompanyName());
				//头像
				Uri userImg = userDTO.getImgUri(100);
				if(userImg!=null)
					circle_img.setImageURI(userImg);
			}
		}else {
			//空白的
			userDTO=new MsfUserDTO();
		}
	}

	public void initHandler(){
		// Created in onCreate on the main thread, so the no-argument Handler binds to the main
		// looper and handleMessage can touch views even though the message is posted from backRun.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == PRREGISTER) {
					//关闭进度条
					hideProgressBar();
					ResultSdk resultSdk= (ResultSdk) msg.obj;
					// On success the result object is the token string. It is stored on userDTO
					// before saving, so ScanActivity can later read it through loadUserData.
					if (resultSdk.isSuccess()) {
						String token = (String) resultSdk.getObject();
						userDTO.setAccessToken(token);

						//缓存
						SessionManager2.saveUserData(userDTO, RegisterActivity.this);

						//进入mainTab界面
						Intent tab=new Intent(RegisterActivity.this, MainTabActivity.class);
						if(hasActivity(tab))
						startActivity(tab);
						// Finishes even when MainTabActivity cannot be resolved, so the form does
						// not stay on the back stack.
						finish();
					} else {
						//注册失败
						DialogUtils.showAlertDialog(RegisterActivity.this, resultSdk.getErrorMessage());
					}
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Activity.RESULT_OK==resultCode&&2000==requestCode){
			imgObject = data.getStringExtra("object");
			Uri simpleUri = data.getParcelableExtra("uri");
			// A null uri shows the placeholder again, while imgObject still holds whatever the
			// picker returned.
			if(simpleUri !=null){
				circle_img.setVisibility(View.VISIBLE);
				circle_img.setImageURI(simpleUri);
				face_circle.setVisibility(View.GONE);
			}else{
				circle_img.setVisibility(View.GONE);
				face_circle.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void backRun(){
		if(imgObject!=null)
			userDTO.setPicUrl(imgObject);

		Message message =new Message();
		message.what=PRREGISTER;
		// The register call's result becomes the message object that handleMessage casts back to
		// ResultSdk.
		message.obj= RegisterModel.getInstance().register(userDTO);
		mHandler.sendMessage(message);
	}

	public void registerDone(View view){
		// The checks run in order: network first, then a non-empty trimmed name. The company may
		// be empty and is stored trimmed.
		if(!NetUtils.isNetworkConnected(this)){
			Toast.makeText(this, "需要连接网络才可以使用哦。", Toast.LENGTH_SHORT).show();
			return;
		}
		String nameStr=name.getText().toString().trim();
		if(TextUtils.isEmpty(nameStr)){
			Toast.makeText(this, "请输入姓名。", Toast.LENGTH_SHORT).show();
			return;
		}

		userDTO.setName(nameStr);
		userDTO.setMobile(mobile);
		userDTO.setCompanyName(comp.getText().toString().trim());
		userDTO.setIdentifyCode(identifyCode);

		// The city is added only once the location service started in onResume has filled
		// mLocationDTO; otherwise it is left unset.
		userDTO.setDeviceId(DeviceInfo.getImei());
		userDTO.setMobileCardId(DeviceInfo.getImsi());

		if(mLocationDTO!=null)
		userDTO.setCityName(mLocationDTO.getCity());

		//打开进度条
		showProgressBar();
		startBackThread();
	}


}
