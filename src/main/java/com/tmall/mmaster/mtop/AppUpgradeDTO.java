package com.tmall.mmaster.mtop;

/**
 * App升级信息, filled by Result.initByJson from "appUpgradeDTO". The download address keeps the
 * spelling of its accessors (getDownloaUrl/setDownloaUrl) used by Result and MSplashActivity.
 */
public class AppUpgradeDTO {

    /** 是否强制升级 */
    private boolean force;
    private String url;
    /** 升级提示文案 */
    private String viewText;
    private String downloaUrl;
    /**
     * MD5 digest sent with the upgrade, alongside downloaUrl.
     */
    private String md5;

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getViewText() {
        return viewText;
    }

    public void setViewText(String viewText) {
        this.viewText = viewText;
    }

    public String getDownloaUrl() {
        return downloaUrl;
    }

    public void setDownloaUrl(String downloaUrl) {
        this.downloaUrl = downloaUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
