/*
 * Holds client settings for a banner and for location sampling, and writes each value through to
 * AppConfig as its setter runs, so getters return the in-memory copy while AppConfig keeps the
 * saved one. Field defaults are never saved; AppConfig only sees a value after its setter is
 * called.
 */
package com.tmall.mmaster.mtop;

import com.tmall.mmaster.common.AppConfig;

public class ConfigDTO{

    private boolean viewBanner = false;
    private String  bannerUrl  = "";
    private String  bannerLink = "";

    private long  locationTime = 60000L;  //定位时间间隔
    private float locationDistance = 25; //定位距离间隔

    public boolean isViewBanner() {
        return viewBanner;
    }

    public void setViewBanner(boolean viewBanner) {
        this.viewBanner = viewBanner;
        AppConfig.saveViewBanner(viewBanner);
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
        AppConfig.saveBannerUrl(bannerUrl);
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public void setBannerLink(String bannerLink) {
        this.bannerLink = bannerLink;
        AppConfig.saveBannerLink(bannerLink);
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
        // The long is narrowed to int before saving, so only values within int range are stored
        // unchanged; the default 60000 is saved as 60000.
        AppConfig.saveLocationTime(new Long(locationTime).intValue());
    }

    public float getLocationDistance() {
        return locationDistance;
    }

    public void setLocationDistance(float locationDistance) {
        this.locationDistance = locationDistance;
        AppConfig.saveLocationDistance(locationDistance);
    }
}
