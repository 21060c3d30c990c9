package com.tmall.mmaster.net.dto;

import java.io.Serializable;

/**
 * The order item of a work card (WorkCardDTO.orderItem).
 */
public class WorkCardOrderItemDTO implements Serializable {

    /**
     * Fixed version, so a serialized item stays readable while the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    private String imgUrl;
    private String title;
    private String skuDesc;
    /**
     * Kept as the text the server sends; nothing here parses or formats it.
     */
    private String price;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSkuDesc() {
        return skuDesc;
    }

    public void setSkuDesc(String skuDesc) {
        this.skuDesc = skuDesc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
