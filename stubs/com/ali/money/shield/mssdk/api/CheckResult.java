// Stand-in for the security-scan SDK's device-check result: the code, the error message, the brief
// JSON and the detail JSON (brief plus the risky apps) that DeviceRiskChecker builds.
package com.ali.money.shield.mssdk.api;

public class CheckResult {

    private final int result;
    private final String message;
    private final String briefData;
    private final String detailData;

    public CheckResult(int result, String message, String briefData, String detailData) {
        this.result = result;
        this.message = message;
        this.briefData = briefData;
        this.detailData = detailData;
    }

    public int getResult() {
        return result;
    }

    public String getBriefData() {
        return briefData;
    }

    public String getDetailData() {
        return detailData;
    }
}
