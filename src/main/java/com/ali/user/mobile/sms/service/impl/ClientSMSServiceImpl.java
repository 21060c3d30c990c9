/*
 * Builds SMS gateway request objects from the caller's arguments plus app-wide identifiers, then
 * hands each one to the inherited RPC interface and returns its SmsGwRes unchanged. sendSms fills
 * the app key, mobile, type and token. verifySms fills the app key, code, apdid and mobile.
 */
package com.ali.user.mobile.sms.service.impl;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.appid.AppIdDef;
import com.ali.user.mobile.base.service.BaseBizService;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.sms.service.ClientSMSService;
import com.alipay.aliusergw.biz.shared.a.c;
import com.alipay.aliusergw.biz.shared.processer.sms.SendSmsGwReq;
import com.alipay.aliusergw.biz.shared.processer.sms.SmsGwRes;
import com.alipay.aliusergw.biz.shared.processer.sms.VerifySmsGwReq;

public class ClientSMSServiceImpl extends BaseBizService<c> implements ClientSMSService {

    @Override
    public SmsGwRes sendSms(String token, String mobile, String type) {

        SendSmsGwReq sendSmsGwReq = new SendSmsGwReq();
        // The app key is read from the global data provider on every call, not cached in this
        // service.
        sendSmsGwReq.appKey = DataProviderFactory.getDataProvider().getAppkey();
        sendSmsGwReq.mobile = mobile;
        sendSmsGwReq.type = type;
        sendSmsGwReq.token = token;
        return mRpcInterface.a(sendSmsGwReq);
    }

    @Override
    public SmsGwRes verifySms(String mobile, String ackCode) {

        VerifySmsGwReq verifySmsGwReq = new VerifySmsGwReq();
        verifySmsGwReq.appKey = DataProviderFactory.getDataProvider().getAppkey();
        verifySmsGwReq.ackCode = ackCode;
        verifySmsGwReq.apdid = AppInfo.getInstance().getApdid();
        verifySmsGwReq.mobile = mobile;
        // appKey is assigned a second time here, so the value sent is the current app id and not
        // the provider's app key set above.
        verifySmsGwReq.appKey = AppIdDef.currentAppId();
        return mRpcInterface.a(verifySmsGwReq);
    }
}
