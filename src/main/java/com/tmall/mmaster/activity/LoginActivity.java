/*
 * Signs the user in either with a phone number plus an SMS verification code or through the SDK
 * account login, whose outcome arrives as a broadcast. The button handlers login and sendCode, and
 * taobaoLoginReceiver, validate input, set state and call startBackThread. backRun makes the
 * service call that state selects and posts the ResultSdk to mHandler under a what code.
 * handleMessage then hides the progress bar, saves the session and routes to the next screen. The
 * user and pwd fields carry the typed number and code into backRun and into the register extras,
 * and shared preferences keep the last successful login type.
 */
package com.tmall.mmaster.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.tmall.mmaster.R;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.dialog.SelectLoginDialog;
import com.tmall.mmaster.dialog.SelectLoginDialog.LoginMode;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.model.MsfLoginService;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.util.NetUtils;
import com.tmall.mmaster.widget.DialogUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class LoginActivity extends BaseActivity implements View.OnLayoutChangeListener {
	
	private static final String TAG = LoginActivity.class.getSimpleName();
	
	/**
	 * Message what codes posted to mHandler: PRLOGIN, PRSENDVCODE and TAOBAO_LOGIN carry a
	 * ResultSdk in obj, while WAITBTN carries nothing and drives the resend countdown.
	 */
	private final int PRLOGIN = 100010;
	private final int PRSENDVCODE = 100011;
	private final int WAITBTN = 100012;
	private final int TAOBAO_LOGIN = 100013;
	
	/**
	 * Values stored under the login_type preference key after a successful login; showSelectDialog
	 * reopens the SDK login on later visits only when it reads LOGIN_TYPE_TAOBAO.
	 */
	private final int LOGIN_TYPE_MOBILE = 0;
	private final int LOGIN_TYPE_TAOBAO = 1;
	
	/**
	 * Chooses which request backRun makes; it is set immediately before every startBackThread
	 * call.
	 */
	private State state;
	private Handler mHandler;
	
	private EditText username = null;
	private EditText password = null;
	private Button vcodeBtn = null;
	private Button login_btn = null;
	private View remindLayout = null;
	
	/**
	 * Last validated 11-digit number and entered code, read later by backRun and copied into the
	 * RegisterActivity extras.
	 */
	private Long user = null;
	private String pwd = null;
	
	private int assessHeight;//判断键盘弹出高度阈值

	/**
	 * Seconds left before another code may be requested; WAITBTN handling counts it down and puts
	 * it back to 60 when the countdown ends.
	 */
	private int waitSeconds = 60;
	
	private enum State{
		LOGIN,
		SENDMSG,
		TAOBAO
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UTPageName = "LoginPage";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sdk_login);
		initHandler();
		initBodyView();
		// Paired with the unregister call in onDestroy, so SDK login broadcasts reach this
		// instance only while it exists.
		LoginBroadcastHelper.registerLoginReceiver(this, taobaoLoginReceiver);
		showSelectDialog();
		// Keyboard threshold used by onLayoutChange: for example, a 1920 px tall display gives
		// 640.
		assessHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
	}

	private void showSelectDialog() {
		// Applies only when the car card feature is on. The first visit shows the mode chooser;
		// later visits reopen the SDK login directly if the last successful login used it.
		if (MasterApplication.isCarCardOpen) {
			SharedPreferences prefs = getSharedPreferences("com.tmall.mmaster_preference", Context.MODE_PRIVATE);
			boolean hasSelected = prefs.getBoolean("has_selected", false);
			int previousLoginType = prefs.getInt("login_type", 0);
			
			if (!hasSelected) {
				SelectLoginDialog dialog = new SelectLoginDialog(this);
				dialog.setOnSelectListener(new SelectLoginDialog.OnSelectListener() {
					
					@Override
					public void onSelect(LoginMode mode) {
						if (mode == LoginMode.TAOBAO) {
							taobaoLogin(null);
						}
					}
				});
				dialog.showDialog();
				// has_selected is written as soon as the dialog is shown, so the chooser appears
				// once even if it is dismissed without a choice. From then on, login_type, which
				// only setLoginType writes after a success, decides what happens.
				prefs.edit().putBoolean("has_selected", true).commit();
			} else if (previousLoginType == LOGIN_TYPE_TAOBAO) {
				taobaoLogin(null);
			}
		}
	}
	
	private void setLoginType(int loginType) {
		getSharedPreferences("com.tmall.mmaster_preference", Context.MODE_PRIVATE).edit().putInt(
				"login_type", loginType).commit();
	}
	
	@Override
	protected void onDestroy() {
		LoginBroadcastHelper.unregisterLoginReceiver(this, taobaoLoginReceiver);
		super.onDestroy();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread running onCreate, so the
		// results posted from backRun are handled on the main thread, where views may be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == PRLOGIN) {
					hideProgressBar();
					@SuppressWarnings("unchecked")
					ResultSdk<MsfUserDTO> rs = (ResultSdk<MsfUserDTO>) msg.obj;
					// On success the session is saved and the target depends on the launching
					// intent. With callApp, the "_" extra picks a task screen and all incoming
					// extras are forwarded; otherwise the main tabs open. An unmatched "_" leaves
					// intent null, so nothing starts, but the activity still finishes.
					if (rs.isSuccess()) {
						SessionManager2.saveUserData(rs.getObject(), LoginActivity.this);
						setLoginType(LOGIN_TYPE_MOBILE);
						Intent intent = null;
						Intent inputIntent = getIntent();
						if(inputIntent.getBooleanExtra("callApp", false)){
							String showName = inputIntent.getStringExtra("_");
							if(showName.equals("menDian")){
								intent = new Intent(LoginActivity.this, TaskStoreIdentifyActivity.class);
							}else if(showName.equals("jc_install")){
								intent = new Intent(LoginActivity.this, TaskIdentifyActivity.class);
							}
							if(intent != null){
								intent.putExtra("callApp", true);
								intent.putExtras(inputIntent.getExtras());
							}
						}else{
							intent = new Intent(LoginActivity.this,
								MainTabActivity.class);
						}
						if (intent != null && hasActivity(intent)){ 
							startActivity(intent);
						}
						finish();
					} else if (rs.is("304")) {
						Intent intent = new Intent(LoginActivity.this,
								RegisterActivity.class);
						intent.putExtra("mobile", user);
						intent.putExtra("identifyCode", pwd);
						if (hasActivity(intent)){ 
							startActivity(intent);
						}
						finish();
					} else if (rs.is("100001")) {
						SessionManager2.saveUserData(rs.getObject(), LoginActivity.this);
						Intent intent = new Intent(LoginActivity.this,
								RegisterActivity.class);
						intent.putExtra("mobile", user);
						intent.putExtra("identifyCode", pwd);
						intent.putExtra("padding", true);
						if (hasActivity(intent)){ 
							startActivity(intent);
						}							
						finish();
					} else {
						DialogUtils.showAlertDialog(LoginActivity.this,
								rs.getErrorMessage());
					}
				} else if (msg.what == WAITBTN) {
					// Each WAITBTN decrements the counter and re-posts itself one second later
					// while time remains. Starting from 60, the disabled button therefore shows 59
					// down to 1; on reaching 0 it is re-enabled and the counter is reset for the
					// next request.
					waitSeconds--;
					if (waitSeconds >0) {
						vcodeBtn.setEnabled(false);
						mHandler.sendEmptyMessageDelayed(WAITBTN, 1000);
						vcodeBtn.setText(waitSeconds + "s后重新获取");
					} else {
						vcodeBtn.setText("获取验证码");
						vcodeBtn.setEnabled(true);
						waitSeconds = 60;
					}

				} else if (msg.what == PRSENDVCODE) {
					hideProgressBar();
					if (msg.obj instanceof ResultSdk<?>) {
						ResultSdk<?> rs = (ResultSdk<?>) msg.obj;
						if (rs.isSuccess()) {
							// A successfully sent code starts the resend countdown at once.
							mHandler.sendEmptyMessage(WAITBTN);
						} else {
							DialogUtils.showAlertDialog(LoginActivity.this,
									rs.getErrorMessage());
						}
					}
				} else if (msg.what == TAOBAO_LOGIN) {
					hideProgressBar();
					@SuppressWarnings("unchecked")
					ResultSdk<MsfUserDTO> rs = (ResultSdk<MsfUserDTO>) msg.obj;
					if (rs.isSuccess()) {
						SessionManager2.saveUserData(rs.getObject(), LoginActivity.this);
						setLoginType(LOGIN_TYPE_TAOBAO);
						Intent intent = new Intent(LoginActivity.this,CarWebActivity.class);
						if (hasActivity(intent)){ 
							startActivity(intent);
						}
						finish();
					} else {
						// On failure the SDK session is cleared with Login.logout before the error
						// is shown, and confirming the alert reopens TaobaoLoginActivity so the
						// user can retry.
						Login.logout();
						DialogUtils.showAlertDialog(LoginActivity.this,
								rs.getErrorMessage(), "确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								Intent intent = new Intent(LoginActivity.this, TaobaoLoginActivity.class);
								if(hasActivity(intent)){
									startActivity(intent);
								}
								
							}
						});
					}
				}
			}
		};

	}
	
	private BroadcastReceiver taobaoLoginReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // A successful SDK login sets state TAOBAO and starts the server-side exchange in
	        // backRun; a cancelled one closes this screen; other actions are ignored.
	        if(intent!=null){
	        	LoginAction action = LoginAction.valueOf(intent.getAction());
	            switch (action){
	                case NOTIFY_LOGIN_SUCCESS:
	                	state = State.TAOBAO;
					    showProgressBar();
					    startBackThread();
	                    break;
	                case NOTIFY_LOGIN_CANCEL:
	                	finish();
	                    break;
	                default:
	                	break;
	            }
	        }
	    }
	};

	private void initBodyView() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "tae_sdk_plugins/msficonfont.ttf");
		 TextView msffont = (TextView) findViewById(R.id.msffont);
		 msffont.setTypeface(typeface);
		 msffont = (TextView) findViewById(R.id.kx_btn);
		 msffont.setTypeface(typeface);;
		login_btn = (Button) findViewById(R.id.login);
		username = (EditText) findViewById(R.id.username);
		remindLayout = findViewById(R.id.remind_layout);
		// A stored number is shown grouped 3-4-4: inserting at 3 and then at 8 turns 13812345678
		// into 138 1234 5678. A value under 7 characters makes an insert throw, which is caught
		// and logged.
		if (!TextUtils.isEmpty(DeviceInfo.getMobile()))
			try {
				StringBuffer userB = new StringBuffer();
				userB.append(DeviceInfo.getMobile());
				userB.insert(3, " ");
				userB.insert(8, " ");
				username.setText(userB.toString());
				username.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} catch (Exception e) {
				LogUtils.log("SDKLoginActivity", "", e);
			}
		password = (EditText) findViewById(R.id.password);
		vcodeBtn = (Button) findViewById(R.id.verification_code);
		username.addTextChangedListener(new TextWatcher() {
			// Held at 1 while this watcher rewrites the field itself, so the nested callback
			// raised by setText is skipped.
			AtomicInteger atomicGuard = new AtomicInteger(0);

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

				// Only pure insertions are reformatted; deletions and replacements (before > 0)
				// keep the text as edited.
				if (before != 0) {
					return;
				}

				// 重新插入空格时忽略由 setText 触发的回调
				if (0 == atomicGuard.get()) {
					atomicGuard.getAndSet(1);
					// Spaces are stripped and re-added after the 3rd and 7th digit. start grows by
					// one per inserted space, and the cursor goes to start + 1, capped at the new
					// length. Example: typing 5 after "138 1234" gives start 8; the rebuilt text
					// "138 1234 5" has two spaces, so start becomes 10 and the cursor lands at
					// min(11, 10) = 10, the end.
					String cs = charSequence.toString().replace(" ", "");
					StringBuffer newcs = new StringBuffer();
					for (int j = 0; j < cs.length(); j++) {
						newcs.append(cs.charAt(j));
						if (j == 2 || j == 6) {
							newcs.append(" ");
							start++;
						}
					}
					String newstr = newcs.toString();
					int ndecl = newstr.length();
					username.setText(newstr);
					int desc = start + 1 > ndecl ? ndecl : start + 1;
					username.setSelection(desc);
					atomicGuard.getAndSet(0);

					// The typeface follows the text as it was before the rewrite, so it is normal
					// only when the field is empty.
					if (charSequence.toString().equals("")) {
						username.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					} else {
						username.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled once any code is typed and is not disabled again when the
				// code is cleared; login itself rejects an empty code.
				if (s.toString().length() > 0) {
					login_btn.setEnabled(true);
				}

			}
		});
		
		View v = findViewById(R.id.auto_sterilizing_btn);
		// The SDK login entry shows only with the car card feature on; INVISIBLE keeps its space
		// in the layout.
		v.setVisibility(MasterApplication.isCarCardOpen ? View.VISIBLE : View.INVISIBLE);
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.login_root).addOnLayoutChangeListener(this);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A zero bottom, as on a first layout pass, gives nothing to compare, so it is skipped.
		// With a 640 threshold, a bottom dropping from 1920 to 1100 (820) hides the reminder,
		// rising back shows it, and smaller shifts change nothing.
		if (oldBottom == 0 || bottom == 0) return; 
		if (oldBottom - bottom > assessHeight) {
			remindLayout.setVisibility(View.INVISIBLE);
		} else if (bottom - oldBottom > assessHeight) {
			remindLayout.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 手机号验证码登录
	 */

	public void login(View v) {
		if (!NetUtils.isNetworkConnected(this)) {
			DialogUtils.showToast(this, R.string.common_network_fail);
			return;
		}
		// The spaces added by the 3-4-4 grouping are removed; the number must then be exactly 11
		// characters and accepted by Long.valueOf.
		String userStr = username.getText().toString().trim().replace(" ", "");

		if (TextUtils.isEmpty(userStr)) {
			DialogUtils.showToast(this, R.string.reg_username);
			return;
		} else if (userStr.length() != 11) {
			DialogUtils.showToast(this, R.string.username_invalid_alert);
			return;
		}
		try {
			user = Long.valueOf(userStr);
		} catch (Exception e) {
			DialogUtils.showToast(this, R.string.username_invalid_alert);
			return;
		}
		pwd = password.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			DialogUtils.showToast(this, R.string.reg_verification_code_empty);
			return;
		}
		state = State.LOGIN;
		// Stored in DeviceInfo, the source that initBodyView prefills the number field from.
		DeviceInfo.setMobile(user+"");
		showProgressBar();
		startBackThread();
	}

	/*
	 * 发送登录验证码
	 */

	public void sendCode(View v) {
		if (!NetUtils.isNetworkConnected(this)) {
			DialogUtils.showToast(this, R.string.common_network_fail);
			return;
		}
		// Uses the same number checks as login; user is updated before the request is known to
		// succeed.
		String userStr = username.getText().toString().trim().replace(" ", "");

		if (TextUtils.isEmpty(userStr)) {
			DialogUtils.showToast(this, R.string.reg_username);
			return;
		} else if (userStr.length() != 11) {
			DialogUtils.showToast(this, R.string.username_invalid_alert);
			return;
		}
		try {
			user = Long.valueOf(userStr);
		} catch (Exception e) {
			DialogUtils.showToast(this, R.string.username_invalid_alert);
			return;
		}
		// Requesting a code enables the login button even before any code is typed.
		login_btn.setEnabled(true);
		state = State.SENDMSG;
		showProgressBar();
		startBackThread();
	}
	
	
	public void showWeb(View v) {
		openSoftwareLicense();
	}

	
	/*
	 * 淘宝账号登录
	 */
	public void taobaoLogin(View v) {
			// Hides register, help and password recovery and plugs in TaobaoLoginFragment. A
			// failure here is only logged, and the login screen still opens; success or cancel is
			// handled by taobaoLoginReceiver.
			try{
			    LoginApprearanceExtensions extensions = new LoginApprearanceExtensions();
			    extensions.setNeedRegister(false);
			    extensions.setNeedHelp(false);
			    extensions.setNeedFindPwd(false);
			    extensions.setLoginPageTitle("淘宝账号登录");
				extensions.setFullyCustomizeLoginFragment(TaobaoLoginFragment.class);
			    AliUserLogin.setLoginAppreanceExtions(extensions);
			}catch (Exception e) {
				LogUtils.log(TAG,"initLogin Exception", e);
			}
			Intent intent = new Intent(this, TaobaoLoginActivity.class);
			if(hasActivity(intent)){
				startActivity(intent);
			}
		
	}

	@Override
	public void backRun() {
		// Each branch makes one blocking service call and posts its ResultSdk to mHandler under
		// the matching what code, where the progress bar shown before startBackThread is hidden.
		if (state == State.SENDMSG) {
			ResultSdk rs = MsfLoginService.getInstance().sendMessage(
					user + "", 4);
			Message message = new Message();
			message.what = PRSENDVCODE;
			message.obj = rs;
			mHandler.sendMessage(message);
		} else if (state == State.LOGIN) {
			// Sends the number, the code, the app key and the IMEI.
			ResultSdk<MsfUserDTO> rs = MsfLoginService.getInstance().login(user + "", pwd, MasterApplication.getInstance().getAppKey(), DeviceInfo.getImei());
			Message message = new Message();
			message.what = PRLOGIN;
			message.obj = rs;
			mHandler.sendMessage(message);
		}else if (state == State.TAOBAO) {
			// The request carries only the client id as ttid and the IMEI as device id.
			MsfUserDTO u = new MsfUserDTO();
			u.setTtid(DeviceInfo.getClientId());
			u.setDeviceId(DeviceInfo.getImei());
			ResultSdk<MsfUserDTO> rs = MsfLoginService.getInstance().taobaoLogin(u);
			Message message = new Message();
			message.what = TAOBAO_LOGIN;
			message.obj = rs;
			mHandler.sendMessage(message);
		}
	}

}
