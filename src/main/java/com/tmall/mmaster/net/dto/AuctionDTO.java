package com.tmall.mmaster.net.dto;

import java.io.Serializable;

/**
 * One item (auction) of a task.
 */
public class AuctionDTO implements Serializable {

    /**
     * Must stay Serializable because it travels inside TaskDetailDTO.auctionList in the
     * "taskDetailDTO" extra.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String sku;
    /**
     * Quantity as text; parse it before any arithmetic.
     */
    private String qty;
    private String url; // 商品图片
    private String cat; // 类目, e.g. 空调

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }
}
