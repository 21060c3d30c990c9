// Stand-in for the login SDK's callback of AutoReadSmsCheckCode: the check code found in an SMS.
package com.ali.user.mobile.app.util;

public interface AutoReadSmsCheckCodeCallBack {

    void OnAutoReadSms(String code);
}
