/*
 * Builds a device profile from system properties, screen size, device and network identifiers,
 * sensor checks and app and SDK values, and sends it through an RPC proxy whose gateway is the
 * mobile gateway URL. A quiet window is kept in a private, encrypted file. A server value of the
 * form "start:end" in minutes is turned into absolute start and end milliseconds and stored with a
 * fixed prefix. It is later read back and decrypted to decide whether reporting is allowed at the
 * current time. That file is the only state the setter and the checker share, and the constructor
 * must run before any report so the proxy exists.
 */
package com.ali.user.mobile.app.report;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.ali.user.mobile.app.config.GWUrlSetting;
import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.base.service.BaseBizService;
import com.ali.user.mobile.db.DataEncryptor;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.info.DeviceInfoUtil;
import com.ali.user.mobile.info.NetWorkInfoUtil;
import com.ali.user.mobile.info.SensorInfoUtil;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.rpc.RpcFactory;
import com.ali.user.mobile.rpc.RpcManager;
import com.ali.user.mobile.rpc.config.DefaultRpcConfig;
import com.ali.user.mobile.util.DeviceProperties;
import com.alipay.alideviceinfo.rpc.a_2;
import com.alipay.alideviceinfo.rpc.vo.DeviceInfoRes;
import com.alipay.alideviceinfo.rpc.vo.DeviceInfoVO;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * 上报设备信息服务
 * 
 *
 */
public class ReportDeviceService extends BaseBizService<a_2> {

    private static final String TAG = "ReportDeviceService";

    /**
     * Marker that a decrypted config value must start with; the start and end timestamps follow
     * it, separated by a comma.
     */
    private static final String PREFIX = "unifylogin$";

    /**
     * App-private file holding the encrypted quiet window; setReportDeviceInfoConfig writes it and
     * getReportDeviceInfoConfig reads it.
     */
    private static final String CONFIG_FILE = ".DeviceInfoCfg";

    public ReportDeviceService(){
        // The anonymous config overrides only getUrl, so the gateway address comes from
        // GWUrlSetting whenever the config is asked for it.
        mRpcManager = new RpcManager(new RpcFactory(new DefaultRpcConfig(){

            @Override
            public String getUrl() {
                return GWUrlSetting.getMobileGW();
            }
            
        }));
        // Calls made on this proxy are sent through mRpcManager to the gateway configured above.
        mRpcInterface = mRpcManager.getRpcProxy(a_2.class);

    }
    
	/**
	 * 提交设备信息
	 */
	public void reportDeviceInfo() {
	    DeviceInfoVO deviceInfoVO = new DeviceInfoVO();
		deviceInfoVO.apdid = AppInfo.getInstance().getApdid();
		deviceInfoVO.asdk = DeviceProperties.getProperties("ro.build.version.sdk");
		deviceInfoVO.board = DeviceProperties.getProperties("ro.product.board");
		deviceInfoVO.brand = DeviceProperties.getProperties("ro.product.brand");
		deviceInfoVO.device = DeviceProperties.getProperties("ro.product.device");
		deviceInfoVO.displayid = DeviceProperties.getProperties("ro.build.display.id");
		deviceInfoVO.em = com.alipay.a.b.a_2.a(DataProviderFactory
				.getApplicationContext()) ? "1" : "0";
		deviceInfoVO.h = DeviceInfoUtil.getHeightPix()+"";
		deviceInfoVO.w = DeviceInfoUtil.getWidthPix()+"";
		deviceInfoVO.imei = DeviceInfoUtil.getImei();
		deviceInfoVO.imsi = DeviceInfoUtil.getImsi();
		deviceInfoVO.ua = DeviceInfoUtil.getUA();
		deviceInfoVO.incremental = DeviceProperties.getProperties("ro.build.version.incremental");
		deviceInfoVO.mac = NetWorkInfoUtil.getWifiMac();
		deviceInfoVO.manufacture = DeviceProperties.getProperties("ro.product.manufacture");
		deviceInfoVO.model = DeviceProperties.getProperties("ro.product.model");
		deviceInfoVO.name = DeviceProperties.getProperties("ro.product.name");
		deviceInfoVO.os = "ANDROID";
		// px reuses the already stringified values, height first: a 1920 by 1080 screen gives
		// "1920x1080".
		deviceInfoVO.px = deviceInfoVO.h + "x" + deviceInfoVO.w;
		deviceInfoVO.qemu = DeviceProperties.getProperties("ro.kernel.qemu");
		deviceInfoVO.release = DeviceProperties.getProperties("ro.build.version.release");
		deviceInfoVO.root = DeviceProperties.getProperties("ro.secure");
		deviceInfoVO.tags = DeviceProperties.getProperties("ro.build.tags");
		// sens joins eight two-character flags in the fixed order G, T, L, A, M, D, W, P. Each
		// letter is followed by 1 when its sensor check passes and 0 otherwise, so a device with
		// only gravity and light sensors gives "G1T0L1A0M0D0W0P0".
		deviceInfoVO.sens = (SensorInfoUtil.hasGravitySensor() ? "G1" : "G0")
				+ (SensorInfoUtil.hasGyroscopeSensor() ? "T1" : "T0") + (SensorInfoUtil.hasLightSensor() ? "L1" : "L0")
				+ (SensorInfoUtil.hasLinearAccelerationSensor() ? "A1" : "A0")
				+ (SensorInfoUtil.hasMagneticFieldSensor() ? "M1" : "M0")
				+ (SensorInfoUtil.hasProximitySensor() ? "D1" : "D0") + (SensorInfoUtil.hasTemperatureSensor() ? "W1" : "W0")
				+ (SensorInfoUtil.hasPressureSensor() ? "P1" : "P0");
		deviceInfoVO.apdid = AppInfo.getInstance().getApdid();
		deviceInfoVO.umid = AppInfo.getInstance().getUmid();
		deviceInfoVO.utdid = AppInfo.getInstance().getUtdid();
		deviceInfoVO.appkey = DataProviderFactory.getDataProvider().getAppkey();
		deviceInfoVO.appversion = DataProviderFactory.getDataProvider().getProductVersion();
		deviceInfoVO.sdkversion = AppInfo.getInstance().getSdkVersion();
        // The RPC result is discarded here, and with no try block any exception from the call
        // reaches the caller.
        mRpcInterface.a(deviceInfoVO);
        
	}
	
	/**
	 * 检查本地配置的是否允许上报设备信息，允许则返回true，不允许则返回false
	 * @return
	 */
	private boolean checkReportDeviceInfoConfig(){
	    // Defaults to allowed: a missing, unreadable or malformed config, or one without the
	    // prefix or a comma, leaves result true.
	    boolean result = true;
	    try {
	        String prefffix = getReportDeviceInfoConfig();

            if (!TextUtils.isEmpty(prefffix) && prefffix.startsWith(PREFIX)) {
                if(prefffix.indexOf(",") > 0){
                    // After the prefix is stripped, the value is "start,end" in epoch
                    // milliseconds.
                    String cfg = prefffix.substring(PREFIX.length());
                    String[] config = cfg.split(",");
                    // A non-numeric or missing part throws, and the catch below keeps the default
                    // true.
                    long start = Long.valueOf(config[0]);
                    long end = Long.valueOf(config[1]);
                    long now = System.currentTimeMillis();
                    AliUserLog.d(TAG, "禁止报活开始时间：" + start);
                    AliUserLog.d(TAG, "禁止报活结束时间：" + end);
                    AliUserLog.d(TAG, "当前时间：" + now);

                    // Reporting is blocked only inside the inclusive window: with start 1000 and
                    // end 5000, now 3000 gives false and now 5001 gives true.
                    result =  now >= start && now <= end ? false : true;
                }
            }
	    } catch (Exception e) {
	        AliUserLog.e(TAG, "report device info config exception", e);
        }
	    
	    return result;
	}
	
	/**
	 * 处理设备信息上报服务端响应
	 * @param res
	 */
	private void handleDeviceInfoResponse(DeviceInfoRes res){
	    //需要保留本地服务器响应的设备信息里面
	    String clientReportConfig = res.clientReportConfig;
	    AliUserLog.d(TAG, "clientReportConfig："+clientReportConfig);
        // Empty values, values without a colon and the exact value "0:0" are skipped, so any
        // stored window stays as it is.
        if(!TextUtils.isEmpty(clientReportConfig) 
            && clientReportConfig.contains(":")
            && !clientReportConfig.equals("0:0")){
            String[] configs = clientReportConfig.split(":");
            try {
                int startIn = Integer.valueOf(configs[0]);
                int endIn = Integer.valueOf(configs[1]);
                // Both numbers are minutes. The start is now plus the first number, and the end
                // adds the second number to the start, not to now. For "10:30" at time T the
                // stored window runs from T+10 min to T+40 min.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.MINUTE, startIn);
                long startTime = calendar.getTimeInMillis();
                calendar.add(Calendar.MINUTE, endIn);
                long endTime = calendar.getTimeInMillis();
                
                AliUserLog.d(TAG, "服务器禁止报活开始时间：" + startTime);
                AliUserLog.d(TAG, "服务器禁止报活结束时间：" + endTime);
                setReportDeviceInfoConfig(startTime, endTime);

            } catch (NumberFormatException e) {
                // Non-numeric parts are only printed, and nothing is stored.
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * 设置禁止报活时间段
	 */
    private void setReportDeviceInfoConfig(long startTime, long endTime){
        // Start 1000 and end 5000 give "unifylogin$1000,5000" before encryption.
        String value = PREFIX + String.valueOf(startTime) + "," + String.valueOf(endTime);
        try {
            String encryptValue = DataEncryptor.encrypt(new ContextWrapper(
                DataProviderFactory.getApplicationContext()), value);
            // MODE_PRIVATE without append replaces the earlier content, so only the latest window
            // is kept.
            FileOutputStream fos = DataProviderFactory.getApplicationContext().openFileOutput(
                CONFIG_FILE, Context.MODE_PRIVATE);
            fos.write(encryptValue.getBytes("UTF-8"));
            fos.flush();
        } catch (Exception ex) {
            // A failure to encrypt, open or write is logged and swallowed, so the checker falls
            // back to whatever the file held before.
            AliUserLog.e(TAG, "set device info config exception", ex);
        }
    }
    
    /**
     * 获取禁止报活时间段
     */
    private String getReportDeviceInfoConfig(){
        String result = null;
        try {
            // A single read of at most 256 bytes is made, so the encrypted text must fit that size
            // to decrypt whole.
            byte[] bs = new byte[256];
            FileInputStream fis = DataProviderFactory.getApplicationContext().openFileInput(CONFIG_FILE);
            // A missing file throws here and null is returned. An empty file makes read return -1,
            // the String constructor then throws, and null is returned as well.
            int length = fis.read(bs);
            String content = new String(bs, 0, length, "UTF-8");
            result = DataEncryptor.decrypt(new ContextWrapper(
            DataProviderFactory.getApplicationContext()), content);

        } catch (Exception ex) {
            AliUserLog.e(TAG, "get device info config exception", ex);
        }
        return result;
    }
}
