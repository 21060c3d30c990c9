/*
 * Parses the reply to the app-config request into a ConfigDTO. initByJson lets Result read the
 * common fields, then takes the "object" value as JSON text, re-parses it, and copies only those
 * keys that are present: viewBanner, BannerUrl, BannerLink, locationTime and locationDistance.
 */
package com.tmall.mmaster.manager.config.mto;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.mtop.ConfigDTO;
import com.tmall.mmaster.mtop.Result;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HomecenterAppConfigResponseData extends Result implements IMTOPDataObject{

    private ConfigDTO configDTO;

    @Override
    public void initByJson(JSONObject json) {
        // Created before any parsing, so getConfigDTO returns a fresh object even when "object" is
        // missing or parses to null; absent keys keep whatever ConfigDTO starts with.
        configDTO = new ConfigDTO();
        super.initByJson(json);
        if (json.containsKey("object")) {
            JSONObject metaJson = JSONObject.parseObject(json.getString("object"));
            if (metaJson == null) {
                return;
            }
            if (metaJson.containsKey("viewBanner")) {
                configDTO.setViewBanner(metaJson.getBooleanValue("viewBanner"));
            }
            // Key lookups are case-sensitive: BannerUrl and BannerLink start with a capital,
            // unlike viewBanner.
            if (metaJson.containsKey("BannerUrl")) {
                configDTO.setBannerUrl(metaJson.getString("BannerUrl"));
            }
            if (metaJson.containsKey("BannerLink")) {
                configDTO.setBannerLink(metaJson.getString("BannerLink"));
            }
            if (metaJson.containsKey("locationTime")) {
                configDTO.setLocationTime(metaJson.getLongValue("locationTime"));
            }
            if (metaJson.containsKey("locationDistance")) {
                configDTO.setLocationDistance(metaJson.getFloat("locationDistance"));
            }
        }
    }

    public ConfigDTO getConfigDTO() {
        return configDTO;
    }

    public void setConfigDTO(ConfigDTO configDTO) {
        this.configDTO = configDTO;
    }



}
