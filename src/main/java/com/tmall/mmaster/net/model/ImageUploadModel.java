/*
 * Uploads an image to the server and returns the server's answer as a ResultSdk<String>.
 * uploadImage Base64-encodes the bytes held in a ByteArrayOutputStream and passes the text to
 * uploadBase64. uploadBase64 wraps that text in an upload request and sends it synchronously as a
 * POST. getInstance creates one shared instance lazily.
 */
package com.tmall.mmaster.net.model;

import android.util.Base64;

import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.request.MsfCommonUploadRequest;
import com.tmall.mmaster.util.LogUtils;

import java.io.ByteArrayOutputStream;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class ImageUploadModel {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ImageUploadModel instance;

    private static String tag = ImageUploadModel.class.getSimpleName();

    public static ImageUploadModel getInstance() {
        if (instance == null) {
            instance = new ImageUploadModel();
        }
        return instance;
    }


    public ResultSdk<String> uploadImage(ByteArrayOutputStream os) {

        // Base64.DEFAULT breaks long output into lines, so the string sent to the server contains
        // newlines.
        String base64 = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);


        return uploadBase64(base64);
    }

    private ResultSdk<String> uploadBase64(String imgStr) {
        ResultSdk<String> rt = new ResultSdk<String>();
        MtopResponse response = null;
        MsfCommonUploadRequest mtopRequest = null;
        try {
            mtopRequest = new MsfCommonUploadRequest();
            mtopRequest.setImgStr(imgStr);

            // syncRequest blocks the calling thread until the server answers, so this must not run
            // where blocking is not allowed.
            response = MasterApplication.getMTop().build(mtopRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();

            if (response.isApiSuccess()) {
                //成功
                rt.markSuccess();
                // On success, the result object is the "object" field read from the response JSON,
                // kept as a String.
                String object = LogUtils.getJsonString(response, "object");
                rt.setObject(object);
            } else {
                rt.syncError(response);
            }

        } catch (Exception e) {
            // The exception is only logged. rt is then returned without markSuccess or syncError
            // having been called, so callers must check its state and not expect an exception.
            LogUtils.log(tag, "UploadPic Exception", e);
        } finally {
            if (response != null) {
                LogUtils.log(tag, "mtopx upload=" + response.toString());
            }
        }

        return rt;
    }


}
