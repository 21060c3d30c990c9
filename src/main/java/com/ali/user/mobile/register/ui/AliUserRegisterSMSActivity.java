/*
 * Handles the SMS step of registration by implementing the SMSBizActivity hooks afterSendSms and
 * afterVerifySms. afterSendSms runs on the main thread: it ends the send timing event, then either
 * enables the code input box on actionType SUCCESS or disables it and reports the failure.
 * afterVerifySms routes on actionType. SUCCESS opens the set-password screen, H5 opens a web
 * registration page at the returned url, and anything else shows the message. Both screens receive
 * mToken and mobileNo as extras. mToken survives recreation through the instance-state bundle.
 */
package com.ali.user.mobile.register.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckMobileResponseData;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckSMSResponseData;
import com.ali.user.mobile.rpc.register.model.RegisterReturnValue;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.sms.ui.SMSBizActivity;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.ui.widget.SendResultCallback;
import com.ali.user.mobile.utils.MainThreadExecutor;
import com.ali.user.mobile.utils.StringUtil;
import com.ali.user.mobile.webview.AliUserRegisterWebview;
import com.ali.user.mobile.webview.WebViewActivity;
import com.alibaba.mtl.appmonitor.a;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;

import java.util.Properties;

/**
 * 短信页面注册。
 * <p>
 * 1、獲取用戶的短信，跳轉下一頁。
 * 2、獲取用戶的短信，點擊email註冊，跳轉到郵箱注冊頁面
 */
public class AliUserRegisterSMSActivity extends SMSBizActivity {
    /**
     * Looked up right after super.onCreate and used at once, so the base class must have set a
     * layout that contains R.id.smssend_title.
     */
    protected AUTitleBar mRegisterTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        isLoginObserver = true;
        super.onCreate(savedInstanceState);

        mRegisterTitle = (AUTitleBar) findViewById(R.id.smssend_title);
        // The right title button opens a help page in WebViewActivity, passed through the "UrlKey"
        // extra.
        mRegisterTitle.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent titleIntent = new Intent(AliUserRegisterSMSActivity.this, WebViewActivity.class);
                titleIntent.putExtra("UrlKey",
                        "https://help.example/pocket/visitorServicePortal.htm?from=n_registration_phonecheckcode");
                startActivity(titleIntent);
            }
        });
        initBackTitle();

    }

    @Override
    protected void onResume() {
        // Page tracking starts before super.onResume and is ended in onPause before super.onPause.
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, "Page_InputPhoneMsg");
        super.onResume();
    }

    @Override
    protected void onPause() {
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
        super.onPause();
    }

    private void initBackTitle() {
        // Back on the title bar simply finishes this step and sends no broadcast or result.
        mRegisterTitle.setBackButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AliUserRegisterSMSActivity.this.finish();
            }
        });
    }

    @Override
    protected String getType() {
        // The type string this activity supplies through the base-class hook.
        return "register";
    }

    @Override
    protected void afterSendSms(final MtopRegisterCheckMobileResponseData smsGwRes, final SendResultCallback resultCallback) {
        //发送返回
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();

                Properties properties = new Properties();
                // appName is added only when non-empty, because Properties.setProperty throws on a
                // null value.
                if(!TextUtils.isEmpty(DataProviderFactory.getDataProvider().getAppkey())){
                    properties.setProperty("appName", DataProviderFactory.getDataProvider().getAppkey());
                }
                // The send timing event is ended whatever the outcome.
                TBS.Ext.commitEventEnd("Event_PhoneMsgGetCost", properties);

                // Success needs a non-null response whose actionType equals "SUCCESS"; a null
                // response is treated as a failure with an empty errorCode and no toast.
                if (smsGwRes != null && StringUtil.equals(smsGwRes.actionType, "SUCCESS")) {

                    mCheckCodeInputBox.setEnabled(true);
                    resultCallback.onSuccess();
                } else {
                    //toast 失败原因
                    if(smsGwRes != null){
                        toast(smsGwRes.message, 3000);
                    }
                    mCheckCodeInputBox.setEnabled(false);
                    // Exceptions while building or committing the failure event are printed, not
                    // thrown.
                    try {
                        Properties eventProperties = new Properties();
                        eventProperties.setProperty("phone", AliUserRegisterSMSActivity.this.mobileNo == null?"":AliUserRegisterSMSActivity.this.mobileNo);
                        eventProperties.setProperty("errorCode", smsGwRes == null?"":String.valueOf(smsGwRes.code));
                        eventProperties.setProperty("appName", DataProviderFactory.getDataProvider().getAppkey());
                        TBS.Ext.commitEvent("Event_PhoneMsgGetFail", eventProperties);
                        resultCallback.onFail();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                
               
            }
        });


    }

    @Override
    protected void afterVerifySms(
    		MtopRegisterCheckSMSResponseData smsGwRes) {

        // A null response only closes the dialog; no event is committed and nothing else happens.
        dismissProgressDialog();
        if (smsGwRes != null) {

            Properties properties = new Properties();
            String appkey = DataProviderFactory.getDataProvider().getAppkey();
            if(!TextUtils.isEmpty(appkey)){
                properties.setProperty("appName", appkey);
            }
            TBS.Ext.commitEventEnd("Event_PhoneMsgAuthSCost", properties);
            //根据actionType 跳转
            if (StringUtil.equals(smsGwRes.actionType, "SUCCESS")) {
                // 跳转设置密码页面
                a.a_2.a("Page_RegSmsVerify", "regSmsVerify");
                Properties eventProperties = new Properties();
                eventProperties.setProperty("phone", mobileNo == null ? "" : mobileNo);
                TBS.Ext.commitEvent("Event_RegPhoneAuthSuccess", eventProperties);
                // mToken carries the registration session to the next screen together with
                // mobileNo.
                goSetPasswordActivity(mToken);
            } else {
                Properties eventProperties = new Properties();
                eventProperties.setProperty("phone", AliUserRegisterSMSActivity.this.mobileNo == null?"":AliUserRegisterSMSActivity.this.mobileNo);
                // The failure event is committed before routing, so each non-success outcome is
                // reported once.
                eventProperties.setProperty("errorCode", String.valueOf(smsGwRes.code));
                eventProperties.setProperty("appName", DataProviderFactory.getDataProvider().getAppkey());
                TBS.Ext.commitEvent("Event_PhoneMsgAuthFail", eventProperties);
                a.a_2.a("Page_RegSmsVerify", "regSmsVerify", String.valueOf(smsGwRes.code), smsGwRes.message == null ? "" : smsGwRes.message);
                if (StringUtil.equals(smsGwRes.actionType, "H5")) {
                    // Commits a second event with the same properties before the web registration
                    // page opens.
                    TBS.Ext.commitEvent("Event_PhoneExist", eventProperties);
                    // returnValue is cast to RegisterReturnValue to read url, so this branch needs
                    // that runtime type.
                    goEmailRegisterActivity(mToken, ((RegisterReturnValue) smsGwRes.returnValue).url);
                } else if (StringUtil.equals(smsGwRes.actionType, "TOAST")) {
                    toast(smsGwRes.message, 3000);
                } else {
                    //其他情况都toast 处理即可
                    toast(smsGwRes.message, 3000);
                }
            }
        }

    }

    private void goSetPasswordActivity(final String aToken) {

        Intent intent = new Intent(AliUserRegisterSMSActivity.this, AliUserRegisterSetLoginPassword.class);
        intent.putExtra("token", aToken);
        // opendialog is fixed to false for the set-password screen.
        intent.putExtra("opendialog", false);
        intent.putExtra("mobileno", mobileNo);
        startActivity(intent);
    }

    private void goEmailRegisterActivity(final String token, final String url) {
        Intent intent = new Intent(AliUserRegisterSMSActivity.this,
                AliUserRegisterWebview.class);
        Bundle bundle = new Bundle();
        // The url goes in the "UrlKey" extra, the same key the help button uses for
        // WebViewActivity.
        bundle.putString("UrlKey", url);
        intent.putExtras(bundle);
        intent.putExtra("token", token);
        intent.putExtra("mobileno", mobileNo);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The token is saved only when it is non-null.
        if (mToken != null) {
            outState.putSerializable("aliusersdk_register_token", mToken);
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key makes getString return null, so mToken ends up null when nothing was
            // saved.
            mToken = savedInstanceState.getString("aliusersdk_register_token");
        }
    }

}
