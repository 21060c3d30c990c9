// Stand-in for the security-scan SDK's check callback: gets the CheckResult's code, brief and
// detail JSON.
package com.ali.money.shield.mssdk.api;

public interface ISecurityCheckCallBack {

    void onResult(int resultCode, String resultObject, String resultUrl);
}
