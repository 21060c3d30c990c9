// Stand-in for the push channel's upstream data: sent through the gateway client as the call
// accs.data.send {"userId", "serviceId", "dataId", "data"} (data as UTF-8 text). Returns the
// data id, or null when the gateway did not take it.
package com.taobao.accs;

import android.content.Context;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.intf.Mtop;

public class ACCSManager {

    public static String sendData(Context context, String userId, String serviceId, byte[] data, String dataId) {
        Request request = new Request();
        request.userId = userId;
        request.serviceId = serviceId;
        request.dataId = dataId;
        try {
            request.data = new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        boolean sent = Mtop.instance(context).build(request, null).reqMethod(MethodEnum.POST).syncRequest()
                .isApiSuccess();
        return sent ? dataId : null;
    }

    public static class Request implements IMTOPDataObject {
        public String API_NAME = "accs.data.send";
        public String VERSION = "1.0";
        public boolean NEED_ECODE = false;
        public boolean NEED_SESSION = false;
        public String userId;
        public String serviceId;
        public String dataId;
        public String data;
    }
}
