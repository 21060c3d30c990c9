/*
 * Collects a password on a registration screen and submits it to the registration service together
 * with a token taken from the launching Intent. A click moves the call onto a background executor.
 * doRegister then posts progress and button state to the main thread, and afterDoRegister reads
 * the response there. An "H5" action type is treated as success and opens either a web page built
 * from the returned active URL or the login screen filled in with the mobile number; any other
 * response records a failure and shows the server message. Back navigation goes through
 * exitDialog, and the token is kept across instance-state save and restore.
 */
package com.ali.user.mobile.register.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ali.user.mobile.base.BaseActivity;
import com.ali.user.mobile.login.biz.UTLoginFromEnum;
import com.ali.user.mobile.login.data.SecurityGuardManagerWraper;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.register.service.UserRegisterService;
import com.ali.user.mobile.register.service.impl.UserRegisterServiceImpl;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.rpc.register.model.MtopRegisterResponseData;
import com.ali.user.mobile.rpc.register.model.RegisterResult;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.ui.widget.validator.EditTextHasNullChecker;
import com.ali.user.mobile.common.api.AliUserBind.BackgroundExecutor;
import com.ali.user.mobile.utils.MainThreadExecutor;
import com.ali.user.mobile.utils.SDKExceptionHelper;
import com.ali.user.mobile.utils.StringUtil;
import com.ali.user.mobile.webview.AliUserRegisterWebview;
import com.ali.user.mobile.webview.WebViewActivity;
import com.alibaba.analytics.a.l;
import com.alibaba.fastjson.JSON;
import com.alibaba.mtl.appmonitor.a;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

public class AliUserRegisterSetLoginPassword extends BaseActivity implements View.OnClickListener {

    public static final String PAGE_NAME = "P_reg_setinfo";
	/**
	 * Read from the "opendialog" extra in init; when true, leaving the screen asks for
	 * confirmation and returns to the registration start screen instead of simply finishing.
	 */
	private boolean mIsDialog = false;
	
	protected AUTitleBar mRegisterTitle;
	protected WebView mWebview;
	protected Button mConfirmSettingBtn;
	protected LinearLayout mSetPWView;
	protected EditText mPaymentPasswordInput;
	protected AUInputBox mPaymentPasswordInputBox;
	/**
	 * Registration token from the "token" extra, sent with the password in doRegister and saved
	 * and restored with instance state.
	 */
	protected String mToken;
	protected UserRegisterService mService;

	// 传递过来的变量
	protected String mobileNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.set_pay_password);
			// Views exist only after setContentView, so lookups must follow it; any exception here
			// is printed and swallowed, leaving the screen as far as it got.
			afterSetContentView();
			TBS.Ext.commitEvent("Page_SetPwd",
					2001,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void afterSetContentView() {
		mRegisterTitle = (AUTitleBar) findViewById(R.id.titleBar);
		mWebview = (WebView) findViewById(R.id.accountForApps);
		mSetPWView = (LinearLayout) findViewById(R.id.set_layout);
		mPaymentPasswordInputBox = (AUInputBox) findViewById(R.id.payPasswordInput);
		mConfirmSettingBtn = (Button) findViewById(R.id.comfirmSetting);
		afterViews();
		
		// init runs after afterViews because initRDS needs mPaymentPasswordInput, which afterViews
		// fetches from the input box.
		init();
	}

	private void afterViews() {
		mToken = getIntent().getStringExtra("token");
		mobileNo = getIntent().getStringExtra("mobileno");
		mPaymentPasswordInput = mPaymentPasswordInputBox.getEtContent();

		mConfirmSettingBtn.setOnClickListener(this);
		mRegisterTitle.setRightButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AliUserRegisterSetLoginPassword.this, WebViewActivity.class);
				intent.putExtra("UrlKey", "https://ihelp.taobao.com/pocket/visitorServicePortal.htm?from=n_registration_inputpassword");
				startActivity(intent);
			}
		});
		initViewChains();
		showInputMethodPannel(mPaymentPasswordInput);
	}
	
	private void initViewChains(){
		// The checker listens to each text change of the password field and drives the confirm
		// button's enabled state from its content.
		EditTextHasNullChecker etHasNullChecker = new EditTextHasNullChecker();
		etHasNullChecker.addNeedEnabledButton(mConfirmSettingBtn);
		etHasNullChecker.addNeedCheckView(mPaymentPasswordInput);
		mPaymentPasswordInput.addTextChangedListener(etHasNullChecker);
	}

	@Override
	protected void onResume() {
		UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, "Page_SetPwd");
		super.onResume();
	}

	@Override
	protected void onPause() {
		UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
		super.onPause();
	}

	public void onClick(View v) {
		TBS.Page.buttonClicked("Button_next");
		TBS.Ext.commitEventBegin("Event_RegCost", null);
		TBS.Ext.commitEvent("Page_SetPwd",
				2101,
				"Page_SetPwd-Button_Next");
		// doRegister calls the service synchronously, so it runs on the background executor rather
		// than the UI thread; the timing event begun above is ended in afterDoRegister.
		BackgroundExecutor.execute(new Runnable(){
			@Override
			public void run() {
				doRegister();
			}
		});
	}

	/**
	 * 进入设置昵称界面界面
	 * @param token
	 * @param activeUrl
	 * @param nicknameRequired
	 */
	private void goNickActivity(String token, String activeUrl, boolean nicknameRequired) {
		Intent intent = new Intent(this, AliUserRegisterWebview.class);
		Bundle bundle = new Bundle();
		// The web page is told a further step follows via hasNext=true; CLEAR_TOP with SINGLE_TOP
		// reuses an existing instance of that screen if one is on the stack.
		bundle.putString("UrlKey", appendQuery(activeUrl, "hasNext", "true"));
		intent.putExtras(bundle);
		intent.putExtra("token", token);
		intent.putExtra("nick", nicknameRequired);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Adds an encoded key=value pair, choosing the separator from the URL. For example "a.htm"
	 * becomes "a.htm?hasNext=true", "a.htm?x=1" becomes "a.htm?x=1&hasNext=true", and "a.htm?"
	 * gets no extra separator. The url must be non-null and non-empty, since getLastChar reads its
	 * final character.
	 */
	public String appendQuery(String url, String key, String value) {
		StringBuilder sb = new StringBuilder(url);
		char lastChar = getLastChar(url);
		// A trailing "?" or "&" already separates the new pair, so nothing is added.
		if('?' == lastChar || '&' == lastChar) {}
		else {
			if(url.contains("?")) {
				sb.append("&");
			}
			else sb.append("?");
		}

		try{
			sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
		}catch(UnsupportedEncodingException e){};
		return sb.toString();
	}

	private char getLastChar(String url) {
		return url.charAt(url.length()-1);
	}

	protected void init(){
		mIsDialog = getIntent().getBooleanExtra("opendialog", false);
		mRegisterTitle.setBackButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitDialog();
			}
		});
		initRDS();
		mWebview.loadUrl("http://www.taobao.com/go/rgn/member/logo-android.php");
		mWebview.setBackgroundColor(0); //背景透明
	}
	
	private void initRDS(){
		SecurityGuardManagerWraper.initPage(PAGE_NAME);
		// Hooks the password field's key and focus events and the confirm button's focus into the
		// security-guard wrapper under this page name, using "rs_pwd" and "rs_finish" as control
		// ids.
		SecurityGuardManagerWraper.onKeyPwdDown(mPaymentPasswordInput, PAGE_NAME, "rs_pwd");
		SecurityGuardManagerWraper.onFocusChange(mPaymentPasswordInput, PAGE_NAME, "rs_pwd");
		SecurityGuardManagerWraper.onControlClick(PAGE_NAME, "rs_pwd");
		
		SecurityGuardManagerWraper.onFocusChange(mConfirmSettingBtn, PAGE_NAME, "rs_finish");
		SecurityGuardManagerWraper.onControlClick(PAGE_NAME, "rs_finish");
	}

	/**
	 * With a null userName, the login screen opens without a pre-filled account or the
	 * from_register flag.
	 */
	private void goLogin(String userName) {
		Intent intent = new Intent(this, UserLoginActivity.class);
		LoginParam loginParam = new LoginParam();
		if (userName != null) {
			loginParam.loginAccount = userName;
			intent.putExtra("key_loginParam", JSON.toJSONString(loginParam));
			intent.putExtra("from_register", true);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Runs on a background thread: UI changes are posted to the main thread, and the result is
	 * handed to afterDoRegister there. On any failure the button is re-enabled and the exception
	 * goes to the SDK helper. The finally block dismisses progress on every path.
	 */
	protected void doRegister() {
		try {
			MainThreadExecutor.execute(new Runnable(){
				@Override
				public void run() {
					showProgress("");
					mConfirmSettingBtn.setEnabled(false);
				}
			});
			final MtopRegisterResponseData tRegister = UserRegisterServiceImpl
					.getInstance()
					.register(mToken,
							mPaymentPasswordInput.getText().toString());
			
			MainThreadExecutor.execute(new Runnable(){
				@Override
				public void run() {
					afterDoRegister(tRegister);
				}
			});
		} catch (RpcException e) {
			dismissProgressDialog();
			MainThreadExecutor.execute(new Runnable(){
				@Override
				public void run() {
					mConfirmSettingBtn.setEnabled(true);
				}
			});
			SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
			return;
		} catch (Throwable e) {
			dismissProgressDialog();
			MainThreadExecutor.execute(new Runnable(){
				@Override
				public void run() {
					mConfirmSettingBtn.setEnabled(true);
				}
			});
			SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
			return;
		} finally{
			dismissProgressDialog();
		}
	}
	
	/**
	 * A null or empty mobileNo counts as an email registration; otherwise it counts as a mobile
	 * one.
	 */
	private String getUTFrom(){
		return TextUtils.isEmpty(mobileNo) ? UTLoginFromEnum.emailReg.name() : UTLoginFromEnum.mobileReg.name();
	}

	protected void afterDoRegister(MtopRegisterResponseData tRegister){
		dismissProgressDialog();
		mConfirmSettingBtn.setEnabled(true);
		// A null response leaves the screen as it is, with the button re-enabled and no event or
		// message.
		if (tRegister != null) {
			Properties props = new Properties();
			props.setProperty("phone", mobileNo == null ? "" : mobileNo);
			props.setProperty("from", getUTFrom());
			// Sent for every non-null response, success or not, and closes the Event_RegCost
			// timing started in onClick.
			sendUT(props, "Event_RegCost");
			if (StringUtil.equals("H5", tRegister.actionType)){
				a.a_2.a("Page_RegPassword", "regPassword");
				
				Properties _props = new Properties();
				_props.setProperty("phone", mobileNo == null ? "" : mobileNo);
				_props.setProperty("from", getUTFrom());
				sendUT(_props, "Event_RegSuccess");
				
				// returnValue is cast to RegisterResult. A non-empty activeUrl leads to the
				// nickname web page with an empty token and nicknameRequired true; otherwise the
				// login screen opens for mobileNo.
				String activeUrl = tRegister.returnValue != null ? ((RegisterResult)tRegister.returnValue).activeUrl : null;
				if(tRegister.returnValue!=null && activeUrl!= null && activeUrl.length()>0){
					goNickActivity("", activeUrl, true);
				}else{
					goLogin(mobileNo);
				}
				// The screen closes after either navigation, so back does not return to the
				// password form.
				finish();
			} else {
				try {
					Properties _props = new Properties();
					// tRegister.code is stringified as the errorCode property; a null phone is
					// recorded as an empty string.
					_props.setProperty("errorCode", String.valueOf(tRegister.code));
					_props.setProperty("phone", mobileNo == null ? "" : mobileNo);
					_props.setProperty("from", getUTFrom());
					TBS.Ext.commitEvent("Event_RegFailed", _props);
				} catch (Exception e) {
					e.printStackTrace();
				}
				a.a_2.a("Page_RegPassword", "regPassword", String.valueOf(tRegister.code), (tRegister.message == null ? "" : tRegister.message));
				// The server message is shown for 3000 ms and the user stays on the form to retry.
				toast(tRegister.message, 3000);
			}
		}
	}
	
	private static void sendUT(Properties props, String track){
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(track);
		// The properties pass through l.a before being attached to a custom hit named by track.
		builder.setProperties(l.a(props));
		UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is always consumed here, returning true; any other key returns false whatever super
		// reported.
		super.onKeyDown(keyCode, event);
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitDialog();
			result = true;
			break;
		}
		return result;
	}
	
	private void exitDialog(){
		if(mIsDialog){
			// The "yes" action reopens the registration start screen and closes this one; "no" is
			// given no listener.
			alert("", getResources().getString(R.string.webview_back_msg), getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goRegister();
					finish();
				}
			}, getResources().getString(R.string.no), null);
		}else{
			finish();
		}
	}
	
	private void goRegister(){
		Intent intent = new Intent(this, AliUserRegisterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	//保存变量
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The token is written only when present; onRestoreInstanceState reads the same key back.
		if(mToken != null){
			outState.putSerializable("aliusersdk_register_token", mToken);
		}
	}
	//恢复变量
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			mToken = savedInstanceState.getString("aliusersdk_register_token");
		}
	}
	
}
