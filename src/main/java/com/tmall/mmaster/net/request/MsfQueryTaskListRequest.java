package com.tmall.mmaster.net.request;

/**
 * API的中文描述：分页查询任务列表。The underway-list request with paging and a status filter
 * ("0" 待处理, "1" 已处理; see TaskFragmentPage), under its own API name.
 */
public class MsfQueryTaskListRequest extends MsfQueryUnderwayTaskListRequest {

    // 页码
    private int pageNum = 0;

    // 每页条数
    private int pageSize = 0;

    // 任务状态; null means all
    private String status = null;

    public MsfQueryTaskListRequest() {
        // Only the API name is replaced; every other request field is the parent's.
        setAPI_NAME("mtop.tmall.fuwufront.msf.queryTaskList");
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * Starts at 0, which is sent when the caller sets no page.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Null leaves the status unset, so the query covers all tasks.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
