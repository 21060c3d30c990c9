/*
 * Holds one work card's details as the server returns them. These cover the order id and type,
 * service type, ordered item, receiver contact, special requirements and images, appointment time,
 * progress steps, status text, task status, a QR code and an extra fee.
 * WorkCardModel.queryWorkCard fills it by parsing the response data with fastjson, and callers
 * read it through the plain getters. Nothing here checks or converts values, so any field may be
 * null when the response leaves its key out.
 */
package com.tmall.mmaster.net.dto;

import java.io.Serializable;
import java.util.List;

public class WorkCardDTO implements Serializable{

    private String bizOrderId;// 订单号

    private String bizOrderType;

    private String serviceType;// 服务类型名称

    /**
     * Nested object parsed from the same response data; it stays null when the data has no
     * matching key.
     */
    private WorkCardOrderItemDTO orderItem;

    private String receiverName; //收货人姓名
    private String receiverMobile; //收货人电话

    private String additionalDesc; // 特殊要求

    private List<String> images; // 配图

    private String serviceDate; // 预约时间

    /**
     * Each entry is one step parsed into WorkCardStepViewItemDTO, kept in the order the steps
     * appear in the response JSON.
     */
    private List<WorkCardStepViewItemDTO> progressList; // 进度列表

    private String statusDesc; // 当前状态文案

    private String taskStatus; // 派单状态

    private WorkCardQRCodeDTO qRcode; // 二维码

    /**
     * Held as a String, so whatever amount format it has comes straight from the server.
     */
    private String extraFee;  // 附加费用

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public WorkCardOrderItemDTO getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(WorkCardOrderItemDTO orderItem) {
        this.orderItem = orderItem;
    }

    public String getAdditionalDesc() {
        return additionalDesc;
    }

    public void setAdditionalDesc(String additionalDesc) {
        this.additionalDesc = additionalDesc;
    }

    public String getBizOrderId() {
        return bizOrderId;
    }

    public void setBizOrderId(String bizOrderId) {
        this.bizOrderId = bizOrderId;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public List<WorkCardStepViewItemDTO> getProgressList() {
        return progressList;
    }

    public void setProgressList(List<WorkCardStepViewItemDTO> progressList) {
        this.progressList = progressList;
    }

    public String getExtraFee() {
        return extraFee;
    }

    public void setExtraFee(String extraFee) {
        this.extraFee = extraFee;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * The accessors keep the field's lowercase q after get and set. fastjson matches JSON keys to
     * these setter names when WorkCardModel parses the response, so renaming them can leave the QR
     * code unset after parsing.
     */
    public WorkCardQRCodeDTO getqRcode() {
        return qRcode;
    }

    public void setqRcode(WorkCardQRCodeDTO qRcode) {
        this.qRcode = qRcode;
    }

    public String getBizOrderType() {
        return bizOrderType;
    }

    public void setBizOrderType(String bizOrderType) {
        this.bizOrderType = bizOrderType;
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
}
