// Stand-in for the remote-log SDK's server calls, through the gateway client:
// tlog.trace.status (the trace status for this device), tlog.task.query (the next command for
// this device) and tlog.task.reply (a reply to a command). Each call carries appKey, appVersion
// and data (the SDK's JSON text); a status or command comes back as the reply's data, and null
// when there is none.
package com.taobao.tao.log.query;

import android.content.Context;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class RemoteDebugBusiness {

    private static RemoteDebugBusiness instance;

    private final Context context;
    private final String ttid;

    private RemoteDebugBusiness(Context context, String ttid) {
        this.context = context;
        this.ttid = ttid;
    }

    public static synchronized RemoteDebugBusiness getInstance(Context context, String ttid) {
        if (instance == null || instance.context != context) {
            instance = new RemoteDebugBusiness(context, ttid);
        }
        return instance;
    }

    public String queryTraceStatusInfo(String appVersion, String appKey, String data) {
        return call("tlog.trace.status", appVersion, appKey, data);
    }

    public String queryTaskInfo(String appVersion, String appKey, String data) {
        return call("tlog.task.query", appVersion, appKey, data);
    }

    public void responseTask(String appVersion, String appKey, String content,
                             MtopCallback.MtopFinishListener listener) {
        Mtop.instance(context).build(request("tlog.task.reply", appVersion, appKey, content), ttid)
                .addListener(listener).reqMethod(MethodEnum.POST).asyncRequest();
    }

    private String call(String api, String appVersion, String appKey, String data) {
        MtopResponse response = Mtop.instance(context).build(request(api, appVersion, appKey, data), ttid)
                .reqMethod(MethodEnum.POST).syncRequest();
        if (!response.isApiSuccess() || response.getDataJsonObject() == null
                || response.getDataJsonObject().length() == 0) {
            return null;
        }
        return response.getDataJsonObject().toString();
    }

    private static Request request(String api, String appVersion, String appKey, String data) {
        Request request = new Request();
        request.API_NAME = api;
        request.appVersion = appVersion;
        request.appKey = appKey;
        request.data = data;
        return request;
    }

    public static class Request implements IMTOPDataObject {
        public String API_NAME;
        public String VERSION = "1.0";
        public boolean NEED_ECODE = false;
        public boolean NEED_SESSION = false;
        public String appVersion;
        public String appKey;
        public String data;
    }
}
