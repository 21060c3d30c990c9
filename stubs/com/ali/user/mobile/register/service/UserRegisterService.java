// Stand-in for the login SDK's register service interface.
package com.ali.user.mobile.register.service;

import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckSMSResponseData;
import com.ali.user.mobile.rpc.register.model.MtopRegisterResponseData;

public interface UserRegisterService {

    MtopRegisterCheckSMSResponseData verifySMSandMobileStatus(String token, String code);

    MtopRegisterResponseData register(String token, String password);
}
