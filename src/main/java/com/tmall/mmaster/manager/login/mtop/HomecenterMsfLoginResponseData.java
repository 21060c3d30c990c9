/*
 * Turns the login reply into a MsfUserDTO after Result has read the common fields. The nested
 * "object" is read as a JSON object, and name, company name, mobile, user type, identify count and
 * login time are copied from it.
 */
package com.tmall.mmaster.manager.login.mtop;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.mtop.MsfUserDTO;
import com.tmall.mmaster.mtop.Result;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HomecenterMsfLoginResponseData extends Result implements IMTOPDataObject {

    private MsfUserDTO userDTO;


    @Override
    public void initByJson(JSONObject json) {
        // Replaced on every call, so a response with no "object" leaves an empty MsfUserDTO rather
        // than null.
        userDTO = new MsfUserDTO();
        super.initByJson(json);
        if (json.getJSONObject("object") != null){
            JSONObject metaJson = json.getJSONObject("object");
            userDTO.setName(metaJson.getString("name"));
            userDTO.setCompanyName(metaJson.getString("companyName"));
            userDTO.setMobile(metaJson.getLong("mobile"));
            Integer userType = metaJson.getInteger("userType");
            // Only userType 1 sets workerBroker; other values or a missing key leave it untouched.
            if(userType!=null && userType.equals(1))
                userDTO.setWorkerBroker(true);
            if(metaJson.containsKey("identifyCount"))
                userDTO.setIdentifyCount(metaJson.getInteger("identifyCount"));
            String dateStr = metaJson.getString("loginTime");
            if(dateStr!=null){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(dateStr);
                    userDTO.setLoginTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public MsfUserDTO getUserDTO() {
        return userDTO;
    }
}
