/*
 * Receives server commands as JSON strings, queues them onto a single low-priority background
 * thread, and executes them there one at a time. parseCommond packs the raw string, user ID and
 * service ID into a Message. The handler parses the message and builds a report map of user,
 * service, serial number, task and session. It acknowledges receipt, then dispatches on the
 * numeric "command" field to one parse method. Each parse method acts on a TLog subsystem and
 * reports its outcome through TLogResponseUtils with that same map, so replies are tied to the
 * originating task. Composite commands re-enter parseCommond, so their sub-commands run later on
 * the same thread.
 */
package com.taobao.tao.log;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.collect.LogFileUploadManager;
import com.taobao.tao.log.collect.RealTimeUploadController;
import com.taobao.tao.log.profession.ProfessionLogCache;
import com.taobao.tao.log.trace.TraceIDCreater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析服务端发送过来的命令
 */
public class TLogCommandPareser {
    
    private final static String TAG = "TLog.TLogCommandPareser";
    
    /**
     * Each listed request code pairs with a response code one higher (1→2, 3→4, 9→10, 11→12,
     * 13→14, 0xFFF6→0xFFF7); response codes are what the handlers pass as commandID to
     * sendResponse.
     */
    public final static int UPLOAD_FILE = 1;
    public final static int UPLOAD_LOG_RES = 2;
    public final static int START_RECORDING = 3;
    public final static int START_RECORDING_RES = 4;
    public final static int START_TRACE_ID = 9;
    public final static int START_TRACE_ID_RES = 10;
    public final static int OPEN_REALTIME_CHANNEL = 11;
    public final static int OPEN_REALTIME_CHANNEL_RES = 12;
    public final static int AOP_ONLINE = 13;
    public final static int AOP_ONLINE_RES = 14;
    public final static int USER_DEFINE_CMD = 0xFFF6;    //自定义命令
    public final static int USER_DEFINE_CMD_RES = 0xFFF7; //自定义命令
    public final static int COMPLEX_CMD = 0xFFFD; //复杂命令
    public final static int CANCEL_TRACE_STATUS = 0xFFFa; //取消追踪状态
    
    /**
     * Sent as the commandID of the receipt acknowledgement that goes out before dispatch, before
     * it is known whether the command will succeed.
     */
    public final static int ACK_RESPONSE_ID = 0xFFF5;
    /**
     * Used for intermediate or summary state reports, such as how many files were queued or a
     * composite command's outcome, apart from the per-command response codes.
     */
    public final static int PROCESS_STATE_RES_ID = 0xFFFe;
    /**
     * Created lazily by getInstance, which also starts the handler thread through init.
     */
    private static TLogCommandPareser INSTANCE;
    
    private HandlerThread mThread;
    /**
     * Bound to mThread's looper, so command handling runs off the caller's thread, one message at
     * a time, in the order messages were posted.
     */
    private Handler mHandler;

    
    private TLogCommandPareser(){}
    
    /**
     * The first call runs init, so the handler exists before parseCommond posts to it; later calls
     * return the same instance.
     */
    protected static TLogCommandPareser getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new TLogCommandPareser();
            INSTANCE.init();
        }
        return INSTANCE;
    }
    
    private void init() {
        mThread = new HandlerThread("tlog-command-pareser", Process.THREAD_PRIORITY_LOWEST);
        // Started before getLooper because a looper exists only once the thread is running.
        mThread.start();
        
        mHandler =new Handler(mThread.getLooper()){
            
            @Override
            public void handleMessage(Message msg) {
                // Any parse or dispatch exception is caught here, including unboxing a missing
                // field, so one bad command does not escape handleMessage.
                try {
                    Bundle data = msg.getData();
                    
                    String result = data.getString("result",null);            // 命令
                    String userId = data.getString("userId",null);        // 用户ID
                    // Bundle.getString returns the default for a missing or null value, so a null
                    // serviceId passed to parseCommond becomes "mtop".
                    String serviceId = data.getString("serviceId","mtop");   // 服务ID
                    
                    if(result != null){
                        JSONObject json = JSON.parseObject(result);
                        if (json != null) {
                            // getIntValue yields 0 for a missing serialNumber or taskId.
                            // getInteger for command returns null instead, and unboxing it throws,
                            // so a command without a "command" field is dropped before any
                            // acknowledgement.
                            int serialNumber = json.getIntValue("serialNumber");
                            int taskId = json.getIntValue("taskId");
                            int command = json.getInteger("command");
                            String session = json.getString("session");
                            
                            // This map is the report context passed to every handler and on to
                            // TLogResponseUtils; values are stored as strings, and serialNumber
                            // and taskId are parsed back to ints there.
                            Map<String, String> mRptParams = new HashMap<String, String>();
                            mRptParams.put("userId", userId);
                            mRptParams.put("serviceId", serviceId);
                            mRptParams.put("serialNumber", serialNumber+"");
                            mRptParams.put("taskId",taskId + "");
                            mRptParams.put("session", session);
                            
                            // Acknowledges receipt with code "0" before execution; each handler
                            // sends its own result response separately.
                            TLogResponseUtils.sendResponse(ACK_RESPONSE_ID, "", "0", mRptParams, true, null);
                            TLogMonitor.commandReceiver("tlog_monitor_module", "tlog_command_receiver", "commandID : "+command);
                            
                            // A code with no case gets only the acknowledgement and the receive
                            // monitor event.
                            switch (command) {
                            case UPLOAD_FILE:
                                parseUploadFile(json, mRptParams);
                                break;
    
                            case START_RECORDING:
                                //Send message to all processes
                                Intent intent = new Intent("tlog_multi_process_message");
                                Bundle bundle = new Bundle();
                                bundle.putInt("command", START_RECORDING);
                                bundle.putString("data", json.toJSONString());
                                intent.putExtras(bundle);
                                TLogInitializer.getContext().sendBroadcast(intent);
                                
                                parseStartRecording(json, mRptParams);
                                break;
                            case START_TRACE_ID:
                                parseTraceIDCmd(json,mRptParams);
                                break;
                            case OPEN_REALTIME_CHANNEL:
                                parseChannelChangeCmd(json, mRptParams);
                                break;
                            case AOP_ONLINE:
                                parseAOPOnlineCmd(json, mRptParams);
                                break;
                            case COMPLEX_CMD:
                                parseComplexCmd(json, mRptParams);
                                break;
                            case USER_DEFINE_CMD:
                                parseOtherCommands(json, mRptParams);
                                break;
                            case CANCEL_TRACE_STATUS:
                                parseCancelTraceCmd(json,mRptParams);
                                break;
                            }
                        }
                    }
                }catch(Exception e){
                    if(e !=null){
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    
    /**
     * 为兼容旧的接入代码保留，直接调用 {@link #parseCommond(String, String, String)}
     * 就可以了，不需要第一个参数。
     * @param context
     * @param result  命令
     * @param userId  用户ID
     * @param serviceId 服务ID
     */
    @Deprecated
    public static synchronized void parseCommond(Context context, String result, String userId,String serviceId)
    {
        parseCommond(result, userId, serviceId);
    }
    
    /**
     * 调用此方法解析服务器端返回的命令JSONString格式
     * @param result  命令
     * @param userId  用户ID
     * @param serviceId 服务ID
     */
    public static synchronized void parseCommond(String result, String userId,String serviceId)
    {
        if(!TextUtils.isEmpty(result)) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            bundle.putString("userId", userId);
            bundle.putString("serviceId", serviceId);
            msg.setData(bundle);
            getInstance().mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Walks each entry of the "data" array, collecting matching TLog, tnet and assist log files
     * plus any explicit filePath into the shared uploader, then starts one upload for everything
     * queued. The uploader receives mRptParams first, so its later reports carry this task's
     * identifiers.
     */
    private static void parseUploadFile(JSONObject json, Map<String, String> mRptParams) {
        if(json != null) {
            JSONArray jsonArray = json.getJSONArray("data");
            if (jsonArray == null) {
                return;
            }
            LogFileUploadManager mFilesUploader = LogFileUploadManager.getInstances(TLogInitializer.getContext());
            mFilesUploader.setReportParams(mRptParams);
            JSONObject tmpObject = null; 
            for(int i=0; i<jsonArray.size(); i++)
            {
                tmpObject = jsonArray.getJSONObject(i);
                String fileName = tmpObject.getString("fileName");    // 文件名称
                // getInteger is unboxed here, so an entry without numberOfDay throws, and the
                // handler's catch abandons the rest of the command.
                int logType = tmpObject.getInteger("numberOfDay");
                boolean network = tmpObject.containsKey("network")?tmpObject.getBoolean("network"):false;
                String filePath = null;
                if(tmpObject.containsKey("filePath"))
                {
                    filePath = tmpObject.getString("filePath"); //指定上传的文件路径
                }
                String dateString = tmpObject.getString("day");    // 日期，支持多个，以逗号分隔
                String[] date = null;
                if(!TextUtils.isEmpty(dateString)) {
                    // For example, day "a,b" gives two date strings; an empty day leaves date
                    // null, so the lookups rely on numberOfDay alone.
                    date = dateString.split(",");
                }
                // An entry is rejected only when it lacks fileName, or has neither a positive
                // numberOfDay nor a day list. The response is sent per entry, and file collection
                // below runs either way.
                if(TextUtils.isEmpty(fileName) || (logType < 1 && TextUtils.isEmpty(dateString))) {
                    TLogResponseUtils.sendResponse(UPLOAD_LOG_RES, "the params are wrong!","2", mRptParams, false, null);
                } else {
                    TLogResponseUtils.sendResponse(UPLOAD_LOG_RES, "", "0", mRptParams, true, null);
                }
                
                // tlog  日志文件
                List<String> files = TLogUtils.getFilePath(fileName, logType ,date);
                if(files != null && files.size()  > 0) {
                    mFilesUploader.addFiles(files);
                }
                //tnet 日志文件
                files = TLogUtils.getTnetFilePath(fileName, logType ,date);
                if(files != null && files.size() > 0) {
                    mFilesUploader.addFiles(files);
                }
                
                //辅助日志文件
                files = TLogUtils.getAssistFilePath(TLogInitializer.getAssistPath(), date);
                if(files != null && files.size() > 0) {
                    // 先把缓存写入文件
                    ProfessionLogCache.getInstance().flushBuffer();
                    mFilesUploader.addFiles(files);
                }
                
                if(!TextUtils.isEmpty(filePath)) {
                    mFilesUploader.addFile(filePath);
                }
                mFilesUploader.isForceUpload(network);
                
            }
            TLog.logi(TAG, "There is ", Integer.toString(mFilesUploader.getUploadTaskCount()), " files match condition to upload!");
            // The count covers all entries combined. Zero yields error code "3"; otherwise a
            // PROCESS_STATE report carrying the count is sent before startUpload.
            if(mFilesUploader.getUploadTaskCount() == 0) {
                TLogResponseUtils.sendResponse(UPLOAD_LOG_RES, "there are not files matching the condition","3", mRptParams, false, null);
                TLog.logi(TAG, "There is not log files to upload");
            }else {
                
                JSONObject rsp = new JSONObject();
                rsp.put("content", "There are "+mFilesUploader.getUploadTaskCount()+ " files to upload!");
                TLogResponseUtils.sendResponse(PROCESS_STATE_RES_ID, "", "0", mRptParams, true, rsp);
                
                mFilesUploader.startUpload();
                TLogMonitor.commandReceiver("tlog_monitor_module", "tlog_command_execute", "commandID : "+UPLOAD_FILE);
            }
        }
    }
    
    /**
     * Applies a recording switch from "data" to the log controller and persists the same values to
     * default SharedPreferences under the tlog_* keys.
     */
    private void parseStartRecording(JSONObject result, Map<String, String> mRptParams) {
        TLog.logi("TestCostTime", "StartRecording Command is : " + result.toString());
        
        JSONObject data = result.getJSONObject("data");
        if(data != null)
        {
            SharedPreferences sharedPerf = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getContext());
            SharedPreferences.Editor edit = sharedPerf.edit();
            // These getBoolean results are unboxed, so a missing tlog_destroy or tlog_switch
            // throws, and the command ends without a START_RECORDING_RES.
            boolean isDestroy = data.getBoolean("tlog_destroy");
            boolean isOpen = data.getBoolean("tlog_switch");
            String sLevel = data.getString("tlog_level");
            String amodule = data.getString("tlog_module");
            Integer time = data.getInteger("tlog_endtime");
            
            ITLogController controller = TLogInitializer.getTLogControler();
            // With no controller registered, nothing changes and no response is sent.
            if(controller != null) {
                // Destroy mode deletes log storage through TLogInitializer.delete, tears down and
                // closes logging, and persists the switch as off.
                if(isDestroy){
                    TLogInitializer.delete();
                    controller.destroyLog(true);
                    controller.openLog(false);
                    
                    edit.putBoolean("tlog_switch",false);
                    edit.apply();
                    TLogResponseUtils.sendResponse(START_RECORDING_RES, "", "0", mRptParams, true, null);
                }else {
                    controller.destroyLog(false);
                    controller.openLog(isOpen);
                    edit.putBoolean("tlog_switch",isOpen);
                    if(!TextUtils.isEmpty(sLevel)) {
                        controller.setLogLevel(sLevel);
                        edit.putString("tlog_level",sLevel);
                    }else {
                        // An empty level is persisted as "ERROR" without changing the controller's
                        // level; likewise, an empty module is persisted as "" without resetting
                        // the filter.
                        edit.putString("tlog_level", "ERROR");
                    }
                    
                    if(!TextUtils.isEmpty(amodule))
                    {
                        controller.setModuleFilter(TLogUtils.makeModule(amodule));
                        edit.putString("tlog_module",amodule);
                    }else {
                        edit.putString("tlog_module", "");
                    }
                    
                    // 结束时间最长为一天后
                    final long maxEndTime = System.currentTimeMillis()+86400000L;
                    
                    if(time != null)
                    {
                        // tlog_endtime is in seconds, and multiplying by 1000L widens to long. For
                        // example, 3600 gives now+3,600,000 ms; 100000 gives now+100,000,000,
                        // clamped to now+86,400,000; 0 or a negative value clamps to now.
                        long endTime = System.currentTimeMillis()+time.intValue()*1000L;
                        if(endTime <= System.currentTimeMillis()) {
                            endTime = System.currentTimeMillis();
                        } else if(endTime >= maxEndTime) {
                            endTime = maxEndTime;
                        }
                        controller.setEndTime(endTime);
                        edit.putLong("tlog_endtime",endTime);
                    }else {
                        // Without tlog_endtime, recording runs for the full one-day maximum.
                        controller.setEndTime(maxEndTime);
                        edit.putLong("tlog_endtime",maxEndTime);
                    }
                    
                    edit.putString("tlog_version",TLogUtils.getAppBuildVersion(TLogInitializer.getContext()));
                    edit.apply();
                    
                    JSONObject module = new JSONObject();
                    module.put("tlog_module", controller.getLogLevel(null));
                    // The response echoes the received data object back as its payload.
                    TLogResponseUtils.sendResponse(START_RECORDING_RES, "", "0", mRptParams, true, data);
                    TLogMonitor.commandReceiver("tlog_monitor_module", "tlog_command_execute", "commandID : "+START_RECORDING);
                }
            }
        }else {
            TLogResponseUtils.sendResponse(START_RECORDING_RES, "the param is null!","2", mRptParams, false, null);
        }
    }
    
    /**
     * Splits a composite command into sub-commands and re-posts each through parseCommond, so they
     * run after this message, on the same thread, in the order enqueued. For example, orderBy
     * "3,1,2" with three commands enqueues the commands whose serialNumber is 3, then 1, then 2;
     * an order value that matches no serialNumber is skipped.
     */
    private void parseComplexCmd(JSONObject json, Map<String,String> mRptParams) {
        if(json != null) {
            try{
                JSONObject data = json.getJSONObject("data");
                String d = data.getString("orderBy");
                String[] orderBy = null;
                if(!TextUtils.isEmpty(d)) {
                    orderBy = d.split(",");
                }
                JSONArray commands = data.getJSONArray("commands");
    
                // Ordered mode needs orderBy and commands to have equal, non-zero length. If
                // orderBy is non-empty but the lengths differ, neither branch runs, and success is
                // still reported below.
                if(commands != null && commands.size() > 0 && orderBy != null &&  orderBy.length > 0 && commands.size() == orderBy.length) {
                    // 1. 将命令按照orderBy数组顺序解析命令
                    
                    for(int i=0;i<orderBy.length;i++) {
                        String order = orderBy[i];
                        for(int j=0;j<commands.size();j++) {
                            JSONObject cmd = commands.getJSONObject(j);
                            String serialNumber =  cmd.getString("serialNumber");
                            if(order.equals(serialNumber)) {
                                String cmdString = cmd.toString();
                                // Sub-commands carry no userId. Here serviceId comes from the
                                // parent, while the unordered branch fixes it to "mtop".
                                parseCommond(cmdString, null, mRptParams.get("serviceId"));
                                break;
                            }
                        }
                    }
                }else if(orderBy == null || orderBy.length == 0) {
                    // 2. 将命令按照命令数组的顺序解析命令
                    if(commands != null) {
                        for(int i=0;i<commands.size();i++) {
                            parseCommond(commands.get(i).toString(), null, "mtop");
                        }
                    }
                }
                
                JSONObject rsp = new JSONObject();
                rsp.put("content", "命令解释执行成功");
                TLogResponseUtils.sendResponse(PROCESS_STATE_RES_ID, "", "0", mRptParams, true, rsp);
                TLogMonitor.commandReceiver("tlog_monitor_module", "tlog_command_execute", "commandID : "+COMPLEX_CMD);
                return;
            }catch(Exception e){
                if(e != null) {
                    e.printStackTrace();
                }
            }
        }
        TLogResponseUtils.sendResponse(PROCESS_STATE_RES_ID, "", "2", mRptParams, false, null);
    }
    
    /**
     * Sets the trace ID base from data.prefix and data.timestamp. A missing data, a missing
     * timestamp (getLong is unboxed) or any other error leaves state false and reports code "2".
     */
    private void parseTraceIDCmd(JSONObject json, Map<String,String> mRptParams) {
        boolean state = false;
        if(json != null){
            try {
                JSONObject data = json.getJSONObject("data");
                String p = data.getString("prefix");
                long timestamp = data.getLong("timestamp");
                data.getString("traceModules");
               
                TraceIDCreater.getInstance().setBaseData(p,timestamp);
                state = true;
            }catch(Exception e){
            
            }
        }
        if(state) {
            TLogResponseUtils.sendResponse(START_TRACE_ID_RES, "", "0", mRptParams, true, null);
            TLogMonitor.commandReceiver("tlog_monitor_module", "tlog_command_execute", "commandID : "+START_TRACE_ID);
        }else {
            TLogResponseUtils.sendResponse(START_TRACE_ID_RES, "", "2", mRptParams, false, null);
        }
    }
    
    /**
     * Model "realtime" configures and starts the realtime upload controller from "strategy"; any
     * other or missing model stops it. The controller receives mRptParams first in both cases.
     */
    private void parseChannelChangeCmd(JSONObject json, Map<String,String> mRptParams) {
        boolean sucess = false;
        if(json != null) {
            try{
                JSONObject data = json.getJSONObject("data");
                RealTimeUploadController controller = RealTimeUploadController.getInstance();
                controller.setParams(mRptParams);
                
                String model = data.getString("model");
                if(model != null && model.equals("realtime")) {
                    JSONObject strategy = data.getJSONObject("strategy");
                    if(strategy != null && strategy.size() > 0) {
                        Map<String,Integer> st = new HashMap<String, Integer>(strategy.size());
                        // interval, logNum and logSize default to -1 when absent; the map holds
                        // only these three keys.
                        st.put("interval", strategy.getInteger("interval")!=null?strategy.getInteger("interval"):-1);
                        st.put("logNum", strategy.getInteger("logNum")!=null?strategy.getInteger("logNum"):-1);
                        st.put("logSize", strategy.getInteger("logSize")!=null?strategy.getInteger("logSize"):-1);
                        JSONArray ns = strategy.getJSONArray("network");
                        String[] network = null;
                        if(ns != null) {
                            network = new String[ns.size()];
                            for(int i=0;i<ns.size();i++) {
                                network[i] = ns.getString(i);
                            }
                        }
                        // retryTimes and duration are unboxed, so if either is missing the call
                        // throws and the command fails with code "2".
                        int tryTimes = strategy.getInteger("retryTimes");
                        long duration = strategy.getLong("duration");
                        
                        controller.setDuration(duration);
                        controller.setNetworkCondition(network);
                        controller.setStrategy(st);
                        controller.setRetryTimes(tryTimes);
                        controller.start();
                    }
                    // Success is reported even when strategy is absent or empty and the controller
                    // was not started.
                    TLogResponseUtils.sendResponse(OPEN_REALTIME_CHANNEL_RES, "", "0", mRptParams, true, null);
                    TLogMonitor.commandReceiver("tlog_monitor_module", "tlog_command_execute", "commandID : "+OPEN_REALTIME_CHANNEL);
                    sucess = true;
                }else {
                    // This path marks success without sending any OPEN_REALTIME_CHANNEL_RES.
                    controller.stop();
                    sucess = true;
                }
            }catch(Exception e){
            }
        }
        
        if(!sucess) {
            TLogResponseUtils.sendResponse(OPEN_REALTIME_CHANNEL_RES, "", "2", mRptParams, false, null);
        }
    }
    
    private void parseAOPOnlineCmd(JSONObject json, Map<String,String> mRptParams) {
        
    }
    
    /**
     * Clears trace status through TaskManager; exceptions are ignored, and no response is sent.
     */
    private void parseCancelTraceCmd(JSONObject json, Map<String,String> mRptParams) {
        try {
            TaskManager.getInstance().removeTraceStatus();
        }catch(Exception e){
            
        }
    }
    
    /**
     * 解析应用自定义的命令
     * @param result
     * @param mRptParams 返回上传信息结果需要用到上传任务信息，因此需要将上传任务的信息传进来
     */
    private void parseOtherCommands(JSONObject result, Map<String,String> mRptParams){
        // Looks up the listener registered for data.serviceName and lets it decide success. No
        // listener, or an exception such as a missing commandID, yields code "2". The execute
        // monitor event is recorded in every case.
        boolean parser = false;
        if(result != null) {
            try {
        	JSONObject data = result.getJSONObject("data");
        	
        	String serviceName = data.getString("serviceName");
        	int commandId = data.getInteger("commandID");

        	CommandListener command = TLogInitializer.getCommandParser(serviceName);
        	if(command != null) {
        	    parser = command.parserCommand(serviceName, commandId, data, mRptParams);
        	}
        	
            }catch(Exception e){
        	
            }
        }
        if(parser) {
            TLogResponseUtils.sendResponse(USER_DEFINE_CMD_RES, "", "0", mRptParams, true, null);
        }else {
            TLogResponseUtils.sendResponse(USER_DEFINE_CMD_RES, "", "2", mRptParams, false, null);
        }
        TLogMonitor.commandReceiver("tlog_monitor_module", "tlog_command_execute", "commandID : "+USER_DEFINE_CMD);
    }
}
