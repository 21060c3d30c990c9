/*
 * Sends a scanned code and an access token to the server in one synchronous POST. On success it
 * parses the response data into a ScanCodeResultDTO held in a ResultSdk. getInstance creates one
 * shared instance lazily.
 */
package com.tmall.mmaster.net.model;

import com.alibaba.fastjson.JSON;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.ScanCodeResultDTO;
import com.tmall.mmaster.net.request.MsfScanCodeRequest;
import com.tmall.mmaster.util.LogUtils;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class ScanCodeModel {

    private String tag = ScanCodeModel.class.getSimpleName();

    private static ScanCodeModel instance;

    public static ScanCodeModel getInstance() {
        if (instance == null) {
            instance = new ScanCodeModel();
        }
        return instance;
    }

    public ResultSdk<ScanCodeResultDTO> scanCode( String code,String accessToken ) {
        // rt is a raw ResultSdk, so setObject is not type-checked here, and the return converts it
        // to ResultSdk<ScanCodeResultDTO> unchecked.
        ResultSdk rt = new ResultSdk();
        MtopResponse response = null;

        MsfScanCodeRequest mtopRequest = new MsfScanCodeRequest();
        mtopRequest.setCode(code);
        mtopRequest.setAccessToken(accessToken);

        try {
            response = MasterApplication.getMTop().build(mtopRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();

            if (response.isApiSuccess()) {
                //成功
                rt.markSuccess();

                // The response data object is turned back into JSON text and parsed by fastjson
                // into the DTO. A parse failure goes to the catch block after markSuccess has
                // already run.
                ScanCodeResultDTO result = JSON.parseObject(response.getDataJsonObject().toString(), ScanCodeResultDTO.class);
                rt.setObject(result);

            } else {
                rt.syncRet(response);
            }

        } catch (Exception e) {
            // The exception is only logged, so the caller still gets rt back instead of an
            // exception.
            LogUtils.log(tag, "Exception", e);
        } finally {
            // This runs in finally, so the request is logged whether or not the call threw. The
            // response is logged only if one arrived.
            LogUtils.log(tag, "mtopx query:" + mtopRequest.toString());
            if(response != null) {
                LogUtils.log(tag, "mtopx response: " + response.toString());
            }
        }

        return rt;


    }

}
