/*
 * Carries a QR code's image address and the text shown with it, parsed as the qRcode field of
 * WorkCardDTO.
 */
package com.tmall.mmaster.net.dto;

import java.io.Serializable;

public class WorkCardQRCodeDTO implements Serializable{
    private String qrcodeImg; //二维码图片地址
    private String title; //文案
    public String getQrcodeImg() {
        return qrcodeImg;
    }
    public void setQrcodeImg(String qrcodeImg) {
        this.qrcodeImg = qrcodeImg;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
