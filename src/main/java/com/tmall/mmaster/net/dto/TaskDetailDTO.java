package com.tmall.mmaster.net.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One task (work order) as returned by msf.queryTaskDetail and as an entry of TaskListDTO.
 * Filled by JSON.parseObject in MsfDeliveryService/MsfTaskService/TaskListModel and passed
 * between screens as the Serializable extra "taskDetailDTO".
 */
public class TaskDetailDTO implements Serializable {

    /**
     * Sent as the Serializable extra "taskDetailDTO", so every field type, AuctionDTO included,
     * must stay Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long fields are null when the JSON lacks them, and unboxing them then throws
     * NullPointerException.
     */
    private Long id; // 任务id
    private String workCardId; // 工单号
    private String workCardStatus; // 工单状态
    private String statusName; // 状态文案
    private String bizType; // 业务类型, e.g. menDian, appliance, water_delivery, shoppe_clothes
    private String bizOrderType;
    /**
     * Primitive int: a missing JSON field also reads as 0, the same value as 待处理.
     */
    private int taskStatus; // 0 = 待处理
    /**
     * Primitive int, so a missing JSON field reads as 0.
     */
    private int status; // 配送状态
    private String title; // 商品标题
    private String sku;
    /**
     * qty and price are text; parse them before computing.
     */
    private String qty;
    private String price;
    private String picUrl;
    /**
     * Display text for the list; auctionList holds the structured items. Either may be null.
     */
    private List<String> auctions; // 列表页展示的商品文案
    private List<AuctionDTO> auctionList;
    private String receiverName; // 收货人
    private String receiverMobile;
    private String buyerAddress;
    private String appointTimeStr; // 预约/配送时间
    private String serviceBeginTimeStr;
    private String signTime; // 签到时间
    /**
     * Epoch milliseconds; null when the task has no reservation date.
     */
    private Long resvDate; // 预约日期 (ms)
    /**
     * 0 when the JSON lacks it.
     */
    private int resvTime; // 预约时段
    private List<String> cancelReasons;
    /**
     * Null when the JSON lacks it.
     */
    private Map<String, String> customInfo;
    private String route;

    /**
     * fastjson maps JSON keys through these accessors, so renaming one changes which key it reads.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWorkCardId() {
        return workCardId;
    }

    public void setWorkCardId(String workCardId) {
        this.workCardId = workCardId;
    }

    public String getWorkCardStatus() {
        return workCardStatus;
    }

    public void setWorkCardStatus(String workCardStatus) {
        this.workCardStatus = workCardStatus;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizOrderType() {
        return bizOrderType;
    }

    public void setBizOrderType(String bizOrderType) {
        this.bizOrderType = bizOrderType;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public List<String> getAuctions() {
        return auctions;
    }

    public void setAuctions(List<String> auctions) {
        this.auctions = auctions;
    }

    public List<AuctionDTO> getAuctionList() {
        return auctionList;
    }

    public void setAuctionList(List<AuctionDTO> auctionList) {
        this.auctionList = auctionList;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public String getBuyerAddress() {
        return buyerAddress;
    }

    public void setBuyerAddress(String buyerAddress) {
        this.buyerAddress = buyerAddress;
    }

    public String getAppointTimeStr() {
        return appointTimeStr;
    }

    public void setAppointTimeStr(String appointTimeStr) {
        this.appointTimeStr = appointTimeStr;
    }

    public String getServiceBeginTimeStr() {
        return serviceBeginTimeStr;
    }

    public void setServiceBeginTimeStr(String serviceBeginTimeStr) {
        this.serviceBeginTimeStr = serviceBeginTimeStr;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    /**
     * May return null; check it before unboxing.
     */
    public Long getResvDate() {
        return resvDate;
    }

    public void setResvDate(Long resvDate) {
        this.resvDate = resvDate;
    }

    public int getResvTime() {
        return resvTime;
    }

    public void setResvTime(int resvTime) {
        this.resvTime = resvTime;
    }

    public List<String> getCancelReasons() {
        return cancelReasons;
    }

    public void setCancelReasons(List<String> cancelReasons) {
        this.cancelReasons = cancelReasons;
    }

    public Map<String, String> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(Map<String, String> customInfo) {
        this.customInfo = customInfo;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }
}
