/*
 * Fetches pages of tasks and marks all tasks complete through blocking server calls, each
 * returning a ResultSdk. queryTaskList fills a page request of fixed size and delegates to
 * queryTasks. Callers can also pass queryTasks a request they built themselves. completeAllTasks
 * sends its request through MasterApplication.getMtopBuilder instead of the build call the query
 * uses. getInstance creates one shared instance lazily.
 */
package com.tmall.mmaster.net.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.TaskListDTO;
import com.tmall.mmaster.net.request.MsfCompleteAllTasksRequest;
import com.tmall.mmaster.net.request.MsfQueryTaskListRequest;
import com.tmall.mmaster.util.LogUtils;

import mtopsdk.mtop.domain.MtopResponse;

public class TaskListModel {

    private String tag = TaskListModel.class.getSimpleName();

    private static TaskListModel instance;

    public static TaskListModel getInstance() {
        if (instance == null) {
            instance = new TaskListModel();
        }
        return instance;
    }

    public ResultSdk<TaskListDTO> queryTaskList(int pageNum, String status, String accessToken ) {
        MsfQueryTaskListRequest mtopRequest = new MsfQueryTaskListRequest();
        mtopRequest.setAccessToken(accessToken);
        mtopRequest.setPageNum(pageNum);
        // The page size is fixed at 15 items; pageNum is passed through unchanged. For example,
        // pageNum 2 with size 15 asks the server for the second group of 15 tasks.
        mtopRequest.setPageSize(15);
        // When status is null, setStatus is not called and the request keeps its default status
        // value.
        if( status != null ) {
            mtopRequest.setStatus(status);
        }

        return queryTasks(mtopRequest);
    }

    public ResultSdk<TaskListDTO> queryTasks(MsfQueryTaskListRequest mtopRequest) {
        ResultSdk rt = new ResultSdk();
        MtopResponse response = null;

        try {
            // reqMethod is not set here, so the builder's default method is used, not the explicit
            // POST of the other models.
            response = MasterApplication.getMTop().build(mtopRequest, DeviceInfo.getClientId()).syncRequest();

            if (response.isApiSuccess()) {
                //成功
                TaskListDTO taskListDTO = JSON.parseObject(response.getDataJsonObject().toString(), TaskListDTO.class);

                // The DTO is stored before markSuccess. If parsing throws, rt is left unmarked and
                // only the exception is logged.
                rt.setObject(taskListDTO);
                rt.markSuccess();

            } else {
                rt.syncRet(response);
            }

        } catch (Exception e) {
            // Exceptions are only logged; rt is still returned, so callers see a result that was
            // never marked successful.
            LogUtils.log(tag, "Query TaskList Exception", e);
        } finally {
            // keep the access token out of the log
            SimplePropertyPreFilter logFilter = new SimplePropertyPreFilter();
            logFilter.getExcludes().add("accessToken");
            LogUtils.log(tag, "mtopx tasklist=" + JSON.toJSONString(mtopRequest, logFilter));
            if(response != null) {
                LogUtils.log(tag, "mtopx tasklist= " + response.toString());
            }
        }

        return rt;


    }


    public ResultSdk<String> completeAllTasks(String accessToken) {
        ResultSdk<String> rt = new ResultSdk<String>();

        MsfCompleteAllTasksRequest mtopRequest = new MsfCompleteAllTasksRequest();
        mtopRequest.setAccessToken(accessToken);

        // There is no try block here, so any exception thrown while building or sending the
        // request reaches the caller.
        MtopResponse response = MasterApplication.getMtopBuilder(mtopRequest).syncRequest();
        if (response.isApiSuccess()) {
            //成功
            rt.markSuccess();
        } else {
            rt.syncRet(response);
        }
        // Only the API name of the request is logged, not its fields.
        LogUtils.log(tag, "mtopx completeAll=" + mtopRequest.getAPI_NAME());
        LogUtils.log(tag, "mtopx completeAll=" + response.toString());
        return rt;
    }

}
