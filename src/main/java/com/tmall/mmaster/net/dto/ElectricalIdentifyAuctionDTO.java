package com.tmall.mmaster.net.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Per-item verification data for an appliance task; serialized into
 * MsfVerifySendAndInstallTaskRequest.auctions.
 */
public class ElectricalIdentifyAuctionDTO implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String sn1; // 保修卡号
    private String sn2; // 机身码
    private String installNo;
    /**
     * Null when the item has no pictures; the list order is kept when serialized.
     */
    private List<String> picUrls;

    public String getSn1() {
        return sn1;
    }

    public void setSn1(String sn1) {
        this.sn1 = sn1;
    }

    public String getSn2() {
        return sn2;
    }

    public void setSn2(String sn2) {
        this.sn2 = sn2;
    }

    public String getInstallNo() {
        return installNo;
    }

    public void setInstallNo(String installNo) {
        this.installNo = installNo;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }
}
