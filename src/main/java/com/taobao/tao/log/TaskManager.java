/*
 * Decides whether remote trace polling is enabled, asks the server for the trace status, and then
 * fetches task commands. In realtime mode it keeps fetching them on a timer. setTaskStatus sets
 * the enable flag, and queryTraceStatus then starts one QueryTraceStatus. Its result is parsed by
 * dealTraceStatus into mTraceStatusInfo, and unless the strategy type is OTHERS, a QueryTaskInfo
 * follows. That task passes the reply to TLogCommandPareser and calls pollGetTask, which schedules
 * the next QueryTaskInfo on mHandler. The single instance's mTraceStatusInfo and mHandler are
 * shared by these AsyncTask callbacks and main-looper runnables, which all run on the main thread.
 */
package com.taobao.tao.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.accs.ACCSManager;
import com.taobao.tao.log.query.RemoteDebugBusiness;
import com.taobao.tao.log.query.TaskStatusInfo;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * TaskManager类主要负责查询任务状态的相关工作
 */

public class TaskManager {

    private static final String TAG = TaskManager.class.getSimpleName();

    /**
     * Main-looper handler that runs the realtime poll. dealTraceStatus creates it on the first
     * valid status, and a null trace-status reply clears it; while it is null, pollGetTask
     * schedules nothing.
     */
    private Handler mHandler;

    /**
     * Gate for queryTraceStatus, set only through setTaskStatus; it stays false until a "true"
     * value is seen.
     */
    private boolean mTaskStatus = false;

    /**
     * Set when a QueryTraceStatus starts and never reset when it completes, so further
     * queryTraceStatus calls do nothing until cleanTraceStatusFlag clears it.
     */
    private boolean mHasTraceStatus = false;

    /**
     * Current trace status. Its session is compared against later replies to drop duplicates, and
     * setting it to null ends the realtime poll chain at its next tick.
     */
    private TaskStatusInfo mTraceStatusInfo;

    //单例 实例化对象
    private static class SingletonHolder {
        /**
         * The holder idiom defers construction until the first getInstance call, and JVM class
         * initialization creates exactly one instance even under concurrent calls.
         */
        private static final TaskManager INSTANCE = new TaskManager();
    }

    //创建对象私有化 防止直接使用new来实例化对象
    private TaskManager() {

    }

    public static TaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //本地保存的拉取开关优先于传入的状态
    public void setTaskStatus(Context context, String status) {
        // An empty status or a null context returns before the stored preference is read, so the
        // flag keeps its previous value.
        if (TextUtils.isEmpty(status) || context == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored "tlog_pull" value overrides the argument; for example, a stored "false" with
        // status "true" leaves the flag false. Any value other than "true" or "false", stored or
        // passed, leaves the flag unchanged.
        if (sharedPreferences.contains("tlog_pull")){
            String localtaskState = sharedPreferences.getString("tlog_pull", "false");
            if ("true".equals(localtaskState)) {
                mTaskStatus = true;
            } else if ("false".equals(localtaskState)) {
                mTaskStatus = false;
            }
        } else {
            if ("true".equals(status)) {
                mTaskStatus = true;
            } else if ("false".equals(status)) {
                mTaskStatus = false;
            }
        }
    }

    public void queryTraceStatus(Context context) {
        if (mTaskStatus) {
            // Raising the guard before execute makes a second call that arrives before the reply
            // returns start no duplicate request.
            if (mHasTraceStatus == false) {
                Log.i(TAG,"queryTraceStatus sucessed!");
                mHasTraceStatus = true;
                new QueryTraceStatus(context).execute();
            }
        } else {
            Log.i(TAG,"queryTraceStatus failed!");
        }
    }

    //清除TraceStatus查询标记
    public void cleanTraceStatusFlag() {
        Log.i(TAG, "clean TraceStatusFlag");
        mHasTraceStatus = false;
    }

    //查询任务队列
    private void queryTaskInfo(Context context, String taskData) {
        new QueryTaskInfo(context).execute(taskData);
    }

    public void sendResponse(Context context,String userId, String serviceId, JSONObject response, String taskId) {
        // Only the exact id "mtop" goes through the mtop responseTask API. A null or any other
        // serviceId is sent over ACCS as the response's bytes in the platform default charset,
        // tagged with taskId.
        if (serviceId!=null&&serviceId.equals("mtop")) {
            RemoteDebugBusiness remoteDebugBusiness = RemoteDebugBusiness.getInstance(context, TLogInitializer.getTTID());
            remoteDebugBusiness.responseTask(TLogInitializer.getAppVersion(), TLogInitializer.getAppkey(), response.toString(), new MtopResponseListener());
        } else {
            ACCSManager.sendData(context, userId, serviceId, response.toString().getBytes(), taskId);
        }
    }

    //实时模式下按策略的查询频率延时再次查询任务队列
    private void pollGetTask(final Context context, final String taskData) {
        // Schedules only in realtime mode with a handler present. queryFrequency is in seconds, so
        // a value of 5 gives a 5000 ms delay.
        if (mTraceStatusInfo != null && mTraceStatusInfo.getTraceMode() == TaskStatusInfo.TraceMode.REALTIME && mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the delay ends, because removeTraceStatus or a stop flag
                    // may have arrived in the meantime. In that case the status is dropped and no
                    // further query is scheduled.
                    if (mTraceStatusInfo != null && !mTraceStatusInfo.isStop()) {
                        queryTaskInfo(context, taskData);
                    } else {
                        mTraceStatusInfo = null;
                    }
                }
            }, mTraceStatusInfo.getStrategy().queryFrequency * 1000);
        }
    }

    //处理从服务器端返回的Trace Status信息，返回Trace Status对象
    private TaskStatusInfo dealTraceStatus(String traceStatus) {
        JSONObject data = JSON.parseObject(traceStatus);
        return dealTraceStatus(data);
    }

    /**
     * Returns null for null data, when makeInfo yields null, or when any exception is thrown. The
     * handler is created here so that a valid status can later be polled.
     */
    private TaskStatusInfo dealTraceStatus(JSONObject data) {
        try {
            if (data != null) {
                TaskStatusInfo traceStatusDTO = TaskStatusInfo.makeInfo(data);
                if (traceStatusDTO != null) {
                    if (mHandler == null) {
                        mHandler = new Handler(Looper.getMainLooper());
                    }
                    return traceStatusDTO;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    //结束任务队列
    public void removeTraceStatus() {
        // A pending poll runnable sees null and ends the chain without querying.
        mTraceStatusInfo = null;
    }

    //获取QueryTraceStatus服务端接口所需要的请求参数
    private JSONObject getTraceStatusData(Context context) {
        // Builds the status request: appKey and appVersion as plain fields, and user, device id,
        // model and brand each as a value plus the current timestamp. Rom, network and carrier
        // carry only a value, and osVersion holds the release string with extension false.
        JSONObject dataJSON = new JSONObject();
        dataJSON.put("appKey", TLogInitializer.getAppkey());
        dataJSON.put("appVersion", TLogInitializer.getAppVersion());
        JSONObject userJSON = new JSONObject();
        userJSON.put("value", TLogInitializer.getUserNick());
        userJSON.put("timestamp", System.currentTimeMillis());
        dataJSON.put("userInfo", userJSON);
        JSONObject deviceIdJSON = new JSONObject();
        deviceIdJSON.put("value", TLogInitializer.getUTDID());
        deviceIdJSON.put("timestamp", System.currentTimeMillis());
        dataJSON.put("deviceId", deviceIdJSON);
        JSONObject modelJSON = new JSONObject();
        modelJSON.put("value", Build.MODEL);
        modelJSON.put("timestamp", System.currentTimeMillis());
        dataJSON.put("model", modelJSON);
        JSONObject brandJSON = new JSONObject();
        brandJSON.put("value", Build.BRAND);
        brandJSON.put("timestamp", System.currentTimeMillis());
        dataJSON.put("brand", brandJSON);
        JSONObject romJSON = new JSONObject();
        romJSON.put("value", Build.MANUFACTURER);
        dataJSON.put("rom", romJSON);
        JSONObject osVersionJSON = new JSONObject();
        osVersionJSON.put("osVersion", Build.VERSION.RELEASE);
        osVersionJSON.put("extension", false);
        dataJSON.put("osVersion", osVersionJSON);
        JSONObject networkJSON = new JSONObject();
        networkJSON.put("value", TLogUtils.getNetWorkType(context));
        dataJSON.put("network", networkJSON);
        JSONObject carrierJSON = new JSONObject();
        carrierJSON.put("value", TLogUtils.getCarrier(context));
        dataJSON.put("carrier", carrierJSON);
        JSONObject proxyJSON = new JSONObject();
        String proxyHost = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(proxyHost)) {//无代理
            proxyJSON.put("value", false);
        } else {//有代理
            proxyJSON.put("value", true);
        }
        return dataJSON;
    }

    public class MtopResponseListener implements MtopCallback.MtopFinishListener {
        @Override
        public void onFinished(MtopFinishEvent mtopFinishEvent, Object object) {
            // Logs the body on API success and logs an invalid session. A service error is logged
            // only when none of the system, network, expiry, 41X, locked or SDK error categories
            // apply; all other failures pass silently.
            MtopResponse mtopResponse = mtopFinishEvent.getMtopResponse();
            if (mtopResponse.isApiSuccess()) {
                String result = new String(mtopResponse.getBytedata());
                Log.i(TAG, result);
            } else if (mtopResponse.isSessionInvalid()) {
                Log.i(TAG, "session 失效");
            } else if (!mtopResponse.isSystemError() && !mtopResponse.isNetworkError() && !mtopResponse.isExpiredRequest() && !mtopResponse.is41XResult() && !mtopResponse.isApiLockedResult() && !mtopResponse.isMtopSdkError()) {
                Log.i(TAG, "muto-remote 服务出现错误");
            }
        }
    }

    //查询任务队列，解析返回的任务命令，并在实时模式下继续轮询
    public class QueryTaskInfo extends AsyncTask<String, Void, String> {
        Context mContext;

        public QueryTaskInfo(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... taskData) {
            RemoteDebugBusiness remoteDebugBusiness = RemoteDebugBusiness.getInstance(mContext, TLogInitializer.getTTID());
            return remoteDebugBusiness.queryTaskInfo(TLogInitializer.getAppVersion(), TLogInitializer.getAppkey(), taskData[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The next round's request carries the current identity, plus taskId and session
                // taken from this reply. If the reply is null, the next poll is sent without them.
                JSONObject data = new JSONObject();
                data.put("appKey", TLogInitializer.getAppkey());
                data.put("user", TLogInitializer.getUserNick());
                data.put("deviceId", TLogInitializer.getUTDID());
                if (result != null) {
                    JSONObject resultJSON = JSON.parseObject(result);
                    String session = resultJSON.getString("session");
                    TLogCommandPareser.parseCommond(result, null, "mtop");
                    data.put("taskId", resultJSON.getString("taskId"));
                    data.put("session", session);
                }
                // Called even when the reply was null, so a realtime session keeps polling after a
                // failed fetch. An exception in parsing skips this call and stops the chain.
                pollGetTask(mContext, data.toString());
            } catch (Exception e) {
                if(e != null) {
                    e.printStackTrace();
                }
            }
        }
    }

    //查询Trace 状态
    public class QueryTraceStatus extends AsyncTask<Void, Void, String> {
        Context mContext;

        public QueryTraceStatus(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            RemoteDebugBusiness remoteDebugBusiness = RemoteDebugBusiness.getInstance(mContext, TLogInitializer.getTTID());
            // The request body is the device and user snapshot from getTraceStatusData, serialized
            // to a string.
            String result = remoteDebugBusiness.queryTraceStatusInfo(TLogInitializer.getAppVersion(), TLogInitializer.getAppkey(), getTraceStatusData(mContext).toString());
            return result;
        }

        @Override
        //会话相同则忽略，否则更新Trace状态并查询任务队列
        protected void onPostExecute(String result) {
            if (result != null) {
                // A reply that cannot be turned into a status leaves the current state untouched
                // and starts no task query.
                TaskStatusInfo traceStatus = dealTraceStatus(result);
                if (traceStatus != null) {
                    if (mTraceStatusInfo == null) {
                        mTraceStatusInfo = traceStatus;
                    } else {
                        String session = mTraceStatusInfo.getSession();
                        String currentSession = traceStatus.getSession();
                        // A missing session on either side counts as new. For example, stored "s1"
                        // with incoming "s1" returns early with no task query, while incoming "s2"
                        // replaces the status and queries the task queue.
                        if (session == null || currentSession == null || !session.equals(currentSession)) {
                            mTraceStatusInfo = traceStatus;
                        } else {
                            return;
                        }
                    }
                    if (mTraceStatusInfo.getStrategy().type != TaskStatusInfo.TraceMode.OTHERS) {//不定制，则去查询任务队列
                        if (traceStatus != null) {
                            String taskId = traceStatus.getTaskId();
                            String session = traceStatus.getSession();
                            JSONObject data = new JSONObject();
                            data.put("appKey", TLogInitializer.getAppkey());
                            data.put("user", TLogInitializer.getUserNick());
                            data.put("deviceId", TLogInitializer.getUTDID());
                            data.put("taskId", taskId);
                            data.put("session", session);
                            queryTaskInfo(mContext,data.toString());
                        }
                    }
                }
            } else {
                // A null reply drops both the status and the handler, so pending and future polls
                // stop; the next valid status creates a fresh handler.
                mTraceStatusInfo = null;
                mHandler = null;
            }
        }
    }
}
