/*
 * Abstract activity for the SMS check-code step: it shows the target number, sends a code
 * automatically on open, and verifies the typed code when the next button is pressed. onCreate
 * inflates the layout, then binds the views and reads the number, country codes and token from the
 * intent. It wires the input checker and listeners, triggers the first send, and registers
 * security-guard tracking. Sending and verifying run on BackgroundExecutor, while subclasses
 * supply the type and handle results in afterSendSms and afterVerifySms. An RpcException on either
 * path dismisses the progress dialog and is passed to SDKExceptionHelper.
 */
package com.ali.user.mobile.sms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.base.BaseActivity;
import com.ali.user.mobile.login.data.SecurityGuardManagerWraper;
import com.ali.user.mobile.register.service.impl.UserRegisterServiceImpl;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckMobileResponseData;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckSMSResponseData;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.sms.service.ClientSMSService;
import com.ali.user.mobile.ui.widget.AUCheckCodeHorizontalView;
import com.ali.user.mobile.ui.widget.OnSendCallback;
import com.ali.user.mobile.ui.widget.SendResultCallback;
import com.ali.user.mobile.ui.widget.validator.EditTextHasNullChecker;
import com.ali.user.mobile.common.api.AliUserBind.BackgroundExecutor;
import com.ali.user.mobile.utils.MainThreadExecutor;
import com.ali.user.mobile.utils.SDKExceptionHelper;
import com.taobao.statistic.TBS;

public abstract class SMSBizActivity extends BaseActivity implements
		View.OnClickListener {
	protected TextView mSmsMobileTip;

	protected AUCheckCodeHorizontalView mCheckCodeView;

	protected EditText mCheckCodeInputBox;

	protected Button mNextStep;

	/**
	 * Read from the "token" intent extra; sent as the session id both when requesting an SMS and
	 * when verifying the code.
	 */
	protected String mToken;

	protected String countryCode;

	protected String mobileNo;
	
	protected String displayCountryCode;

	/**
	 * Subclass-supplied value handed to sendSmsInBackground on each send.
	 */
	protected abstract String getType();

	/**
	 * Page name under which all security-guard tracking in initRDS is registered.
	 */
	public static final String PAGE_NAME = "P_reg_writecode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smssend);
		// Must run after setContentView, because the views it looks up exist only once the layout
		// is inflated.
		afterSetContentView();
	}

	private void afterSetContentView() {
		mSmsMobileTip = (TextView) findViewById(R.id.smsForMobile);

		mCheckCodeView = (AUCheckCodeHorizontalView) findViewById(R.id.checkCodeSend);

		mNextStep = (Button) findViewById(R.id.nextStep);
		
		TBS.Ext.commitEvent("Page_InputPhoneMsg",
                2001, "");

		// afterViews assigns mCheckCodeInputBox, so it has to run before initRDS, which attaches
		// tracking to that box.
		afterViews();

		initRDS();
	}

	private void initRDS() {
		// init rds
		SecurityGuardManagerWraper.initPage(PAGE_NAME);
		SecurityGuardManagerWraper.onKeyDown(mCheckCodeInputBox, PAGE_NAME, "rw_code");
		SecurityGuardManagerWraper.onFocusChange(mCheckCodeInputBox, PAGE_NAME, "rw_code");
		SecurityGuardManagerWraper.onControlClick(PAGE_NAME, "rw_code");

		SecurityGuardManagerWraper.onFocusChange(mNextStep, PAGE_NAME, "rw_next");
		SecurityGuardManagerWraper.onControlClick(PAGE_NAME, "rw_next");

		SecurityGuardManagerWraper.onFocusChange(mCheckCodeView.getSendButton(), PAGE_NAME, "rw_refetch");
		SecurityGuardManagerWraper.onControlClick(PAGE_NAME, "rw_refetch");
	}

	private void afterViews() {
		Intent intent = getIntent();
		// Without an intent, the number, country codes and token stay null.
		if (intent != null) {
			mobileNo = intent.getStringExtra("mobileForSms");
			countryCode = intent.getStringExtra("countryCodeForSms");
			displayCountryCode = intent.getStringExtra("displayCountryCode");
			mToken = getIntent().getStringExtra("token");
		}

		mSmsMobileTip.setText(getResources().getString(R.string.smsForMobileTip, displayCountryCode,
				 mobileNo));

		// The input box sits inside the check-code widget, so it is taken from the widget instead
		// of being found by id.
		mCheckCodeInputBox = mCheckCodeView.getInputBox().getEtContent();

		initViewChains();
		initViewListeners();

		// 自动发送验证码
		mCheckCodeView.sendSms();
		showInputMethodPannel(mCheckCodeInputBox);
	}

	protected EditTextHasNullChecker hasNullChecker;

	private void initViewChains() {
		hasNullChecker = new EditTextHasNullChecker();
		hasNullChecker.addNeedEnabledButton(mNextStep);
		hasNullChecker.addNeedCheckView(mCheckCodeInputBox);
		mCheckCodeInputBox.addTextChangedListener(hasNullChecker);
	}

	private void initViewListeners() {
		mNextStep.setOnClickListener(this);

		mCheckCodeView.setOnSendCallback(new OnSendCallback() {

			@Override
			public void onSend(final SendResultCallback resultCallback) {
				// Progress is shown on the calling thread before the network call moves to
				// BackgroundExecutor.
				showProgress("");
				BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendSmsInBackground(getType(), resultCallback);
                    }
                });
			}

		});
	}

	/**
	 * Runs on a background thread, and afterSendSms is called directly on that thread, so
	 * subclasses must move to the main thread before touching views. On RpcException, afterSendSms
	 * still runs with null data, so the subclass receives resultCallback either way.
	 */
	protected void sendSmsInBackground(String type,
			final SendResultCallback resultCallback) {

		try {
            TBS.Ext.commitEventBegin("Event_PhoneMsgGetCost", null);
			final MtopRegisterCheckMobileResponseData responseData = ClientSMSService.getInstance()
					.sendSms(mToken, countryCode,
							mobileNo, type);
			afterSendSms(responseData, resultCallback);

		} catch (RpcException e) {
			dismissProgressDialog();
			afterSendSms(null, resultCallback);
			SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
		}
	}

	protected abstract void afterSendSms(
			final MtopRegisterCheckMobileResponseData responseData,
			final SendResultCallback storeResultCallback);

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.nextStep) {
			showProgress("");
            TBS.Page.buttonClicked("Button_next");
            TBS.Ext.commitEventBegin("Event_PhoneMsgAuthSCost", null);
            TBS.Ext.commitEvent("Page_InputPhoneMsg", 2101,
                    "Page_InputPhoneMsg" + "-Button-Next");
			BackgroundExecutor.execute(new Runnable() {

				@Override
				public void run() {
					verifySms(mCheckCodeInputBox.getText().toString());
				}
			});

		}
	}

	/**
	 * Blocking call made on the background thread. A result is posted to the main thread for
	 * afterVerifySms. An RpcException dismisses the progress and goes to SDKExceptionHelper
	 * without calling afterVerifySms.
	 */
	protected void verifySms(final String code) {
		try {
			final MtopRegisterCheckSMSResponseData smsGwRes = UserRegisterServiceImpl
					.getInstance().verifySMSandMobileStatus(mToken, code);

			MainThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					afterVerifySms(smsGwRes);
				}
			});
		} catch (RpcException e) {
			dismissProgressDialog();
			SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
		}
	}

	protected abstract void afterVerifySms(
			final MtopRegisterCheckSMSResponseData smsGwRes);

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the check-code widget's timer together with the activity.
		mCheckCodeView.stopTimer();
	}
}
