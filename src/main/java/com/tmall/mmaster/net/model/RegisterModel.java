/*
 * Registers a user and updates a user's profile through blocking MTOP POST calls, each returning a
 * ResultSdk that starts unsuccessful. register sends the whole MsfUserDTO as a JSON string
 * together with its identify code, and on success yields the access token. updateUser sends only
 * four profile fields, copied into the inner UpdateUser before serializing. Both log the request,
 * and any response, in finally; an exception leaves the result unsuccessful.
 */
package com.tmall.mmaster.net.model;

import com.alibaba.fastjson.JSON;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.manager.register.mtop.HomecenterMsfRegisterRequest;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.request.HomecenterMsfUpdateUserRequest;
import com.tmall.mmaster.util.LogUtils;

import java.io.Serializable;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class RegisterModel {
  private String logTag = RegisterModel.class.getSimpleName();
  private static RegisterModel instance = null;

  public static RegisterModel getInstance() {
    if(instance == null) {
      instance = new RegisterModel();
    }
    return instance;
  }

  public ResultSdk<String> register(MsfUserDTO user) {
    ResultSdk<String> ret = new ResultSdk<>();
    MtopResponse rsp = null;
    HomecenterMsfRegisterRequest registerRequest = new HomecenterMsfRegisterRequest();
    try {
      // The user travels as one JSON string inside the request, while the identify code is also
      // set as a separate field.
      registerRequest.setMsfUserDTO(JSON.toJSONString(user));
      registerRequest.setIdentifyCode(user.getIdentifyCode());
      // POST is set explicitly here, whereas the WorkCardModel calls keep the builder's default
      // method.
      rsp = MasterApplication.getMTop().build(registerRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
      if (rsp.isApiSuccess()) {
        ret.markSuccess();
        // The token is first read from the accessToken key of the response data. The next
        // setObject call replaces it with what LogUtils.getJsonString returns for that same key.
        ret.setObject(rsp.getDataJsonObject().getString("accessToken"));
        ret.setObject(LogUtils.getJsonString(rsp, "accessToken"));
      } else {
        ret.syncRet(rsp);
      }
    } catch (Exception e) {
      LogUtils.log(logTag, "RegisterException", e);
    } finally {
      LogUtils.log(logTag, "RegisterQuery:" + registerRequest.toString());
      if (rsp != null) {
        LogUtils.log(logTag, "RegisterResponse: " + rsp.toString());
      }
    }
    return ret;
  }


  public ResultSdk<String> updateUser(MsfUserDTO user){
    ResultSdk<String> ret = new ResultSdk<>();
    MtopResponse rsp = null;
    HomecenterMsfUpdateUserRequest modifyUserQuery = new HomecenterMsfUpdateUserRequest();
    try {
      // Only mobile, name, company name and picture address are copied, so no other field of the
      // given user reaches the server.
      UpdateUser updateUser = new UpdateUser();
      updateUser.setMobile(user.getMobile());
      updateUser.setName(user.getName());
      updateUser.setCompanyName(user.getCompanyName());
      updateUser.setPicUrl(user.getPicUrl());
      modifyUserQuery.setMsfUserDTO(JSON.toJSONString(updateUser));
      rsp = MasterApplication.getMTop().build(modifyUserQuery, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).syncRequest();
      if (rsp.isApiSuccess()) {
        ret.markSuccess();
      } else {
        ret.syncError(rsp);
      }
    } catch (Exception e) {
      LogUtils.log(logTag, "modifyUser", e);
    } finally {
      LogUtils.log(logTag, "ModifyUserQuery:" + modifyUserQuery.toString());
      if (rsp != null) {
        LogUtils.log(logTag, "ModifyUserResponse:" + rsp.toString());
      }
    }
    return ret;
  }

  /**
   * fastjson builds the JSON from these getters, so each getter name fixes a key in the sent
   * profile. By fastjson's default, a null field is left out of the output.
   */
  class UpdateUser implements Serializable {
    private String mobile;
    private String name;
    private String companyName;
    private String picUrl;


    public String getCompanyName() {
      return companyName;
    }

    public void setCompanyName(String companyName) {
      this.companyName = companyName;
    }

    public String getMobile() {
      return mobile;
    }

    public void setMobile(String mobile) {
      this.mobile = mobile;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getPicUrl() {
      return picUrl;
    }

    public void setPicUrl(String picUrl) {
      this.picUrl = picUrl;
    }
  }
}
