/*
 * Builds and sends the SMS request for a mobile number. A MobilePreCheckRequest is filled with the
 * app key, SDK version, TTID, utdid, device id and site from the data provider and AppInfo, plus
 * the given country code and number. The session id and risk data are attached, and the request is
 * posted synchronously through MTOPWrapper.
 */
package com.ali.user.mobile.sms.service;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.login.data.SecurityGuardManagerWraper;
import com.ali.user.mobile.rpc.MTOPWrapper;
import com.ali.user.mobile.rpc.register.model.MobilePreCheckRequest;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckMobileResponse;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckMobileResponseData;
import com.ali.user.mobile.rpc.register.model.MtopRegisterSMSRequest;

public class ClientSMSService {

    private static ClientSMSService instance;

    /**
     * Lazily creates the single instance on the first call.
     */
    public static ClientSMSService getInstance() {
        if (instance == null)
            instance = new ClientSMSService();
        return instance;
    }

    private ClientSMSService() {
    }

    /**
     * Makes a blocking network call and should run off the main thread. It returns null when
     * sending or conversion fails, and lets the RpcException thrown for failed MTOP results
     * propagate.
     */
    public MtopRegisterCheckMobileResponseData sendSms(String sessionId, String countryCode, String mobileNum, String type) {
        MtopRegisterSMSRequest request = new MtopRegisterSMSRequest();
        MobilePreCheckRequest info = new MobilePreCheckRequest();
        info.appName = DataProviderFactory.getDataProvider().getAppkey();
        info.sdkVersion = AppInfo.getInstance().getSdkVersion();
        info.ttid = DataProviderFactory.getDataProvider().getTTID();
        info.utdid = AppInfo.getInstance().getUtdid();
        info.deviceId = DataProviderFactory.getDataProvider().getDeviceId();
        info.site = DataProviderFactory.getDataProvider().getSite();
        info.countryCode = countryCode;
        info.mobileNum = mobileNum;

        request.info = info;
        request.sessionId = sessionId;
        // Risk data is built anew on each send, not reused.
        request.riskInfo = SecurityGuardManagerWraper.buildWSecurityData();
        // The fresh response instance only supplies MTOPWrapper with the class to convert into.
        return MTOPWrapper.getInstance().post(request, new MtopRegisterCheckMobileResponse());
    }
}
