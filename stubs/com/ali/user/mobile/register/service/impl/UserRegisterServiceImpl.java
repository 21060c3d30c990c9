// Stand-in for the login SDK's register service: checks the SMS code of a register session and
// registers with a password, each through MTOPWrapper on the gateway (blocking: call it off the
// main thread). A failed call throws RpcException or gives the reply's actionType and message.
package com.ali.user.mobile.register.service.impl;

import com.ali.user.mobile.register.service.UserRegisterService;
import com.ali.user.mobile.rpc.MTOPWrapper;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckSMSRequest;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckSMSResponse;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckSMSResponseData;
import com.ali.user.mobile.rpc.register.model.MtopRegisterRequest;
import com.ali.user.mobile.rpc.register.model.MtopRegisterResponse;
import com.ali.user.mobile.rpc.register.model.MtopRegisterResponseData;

public class UserRegisterServiceImpl implements UserRegisterService {
    private static final UserRegisterServiceImpl INSTANCE = new UserRegisterServiceImpl();

    public static UserRegisterServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public MtopRegisterCheckSMSResponseData verifySMSandMobileStatus(String token, String code) {
        MtopRegisterCheckSMSRequest request = new MtopRegisterCheckSMSRequest();
        request.sessionId = token;
        request.checkCode = code;
        return MTOPWrapper.getInstance().post(request, new MtopRegisterCheckSMSResponse());
    }

    @Override
    public MtopRegisterResponseData register(String token, String password) {
        MtopRegisterRequest request = new MtopRegisterRequest();
        request.sessionId = token;
        request.password = password;
        return MTOPWrapper.getInstance().post(request, new MtopRegisterResponse());
    }
}
