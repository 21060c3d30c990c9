// Stand-in for the money-shield SDK's check callback: gets the CheckResult's code, brief and
// detail JSON.
package com.ali.money.shield.mssdk.api;

public interface ISecurityCheckCallBack {

    void onResult(int resultCode, String resultObject, String resultUrl);
}
