/*
 * Sends a location to the mobile gateway. The constructor builds an RPC proxy against the mobile
 * gateway URL. reportLocation then packs the app's apdid and the location, serialised to JSON,
 * into a value object and passes it to that proxy.
 */
package com.ali.user.mobile.app.report;

import com.ali.user.mobile.app.config.GWUrlSetting;
import com.ali.user.mobile.base.service.BaseBizService;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.rpc.RpcFactory;
import com.ali.user.mobile.rpc.RpcManager;
import com.ali.user.mobile.rpc.config.DefaultRpcConfig;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.alibaba.fastjson.JSON;
import com.alipay.alideviceinfo.rpc.b;
import com.alipay.alideviceinfo.rpc.vo.DeviceLocationVO;
import com.alipay.mobilelbs.common.service.facade.vo.Location;

/**
 * 上报定位信息服务
 * 
 *
 */
public class ReportLocationService extends BaseBizService<b> {

    private static final String TAG = "ReportLocationService";

    public ReportLocationService() {
        // Same setup as the device report: only getUrl is overridden, so calls go to the mobile
        // gateway.
        mRpcManager = new RpcManager(new RpcFactory(new DefaultRpcConfig() {

            @Override
            public String getUrl() {
                return GWUrlSetting.getMobileGW();
            }

        }));
        mRpcInterface = mRpcManager.getRpcProxy(b.class);

    }

    /**
     * 提交定位信息
     */
    public void reportLocation(Location location) {
        try {
            DeviceLocationVO deviceLocationVO = new DeviceLocationVO();
            deviceLocationVO.apdId = AppInfo.getInstance().getApdid();
            // The whole Location object is serialised with fastjson into a single string field.
            deviceLocationVO.lbsInfo = JSON.toJSONString(location);
            mRpcInterface.a(deviceLocationVO);
        } catch (RpcException e) {
            // Only RpcException is caught and logged; other runtime failures reach the caller.
            AliUserLog.e(TAG, e);
        }
    }

}
