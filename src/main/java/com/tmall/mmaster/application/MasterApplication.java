/*
 * Starts the app's process-wide services in a fixed order when the process starts, then acts as a
 * static access point for them. onCreate stores the instance in a static field before anything
 * else, because version lookups and the client ID in DeviceInfo read it. It then enables crash
 * reporting, the security component, the Mtop network client, UT analytics and Fresco, and finally
 * sets the default time zone. Version name, version code, app key and app ID are loaded on first
 * request and cached in fields.
 */
package com.tmall.mmaster.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.taobao.windvane.config.EnvEnum;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.taobao.orange.OConfig;
import com.taobao.orange.OrangeConfig;
import com.tmall.mmaster.R;
import com.tmall.mmaster.constants.EnvConstants;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.util.LogUtils;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.intf.MtopSetting;

public class MasterApplication extends Application {

    private final static String TAG = MasterApplication.class.getSimpleName();

    private int versionCode = 0;
    private String versionName;
    private String appId;
    private String appKey;

    /**
     * Set in onCreate and null before that, so getInstance, getMTop and anything that reads
     * DeviceInfo's client ID depend on onCreate having run.
     */
    public static MasterApplication application;
    /**
     * 车卡tab是否展开
     */
    public static boolean isCarCardOpen = true;
    /**
     * Created by initMtopSDK, and stays null if that method catches an Error before the
     * assignment.
     */
    private Mtop mtopInstance;

    /**
     * 任务相关参数的bundle
     */
    private Bundle taskBundle;

    /**
     * Shared holder for a single Bundle: setting it replaces the previous one, and nothing here
     * clears it.
     */
    public Bundle getTaskBundle() {
        return taskBundle;
    }

    public void setTaskBundle(Bundle taskBundle) {
        this.taskBundle = taskBundle;
    }

    /**
     * 获取applicaiton
     */
    public static MasterApplication getInstance() {
        return application;
    }

    /**
     * 获取单例
     */
    public static Mtop getMTop() {
        return getInstance().mtopInstance;
    }

    /**
     * 构造远程请求
     */
    public static MtopBuilder getMtopBuilder(IMTOPDataObject userData) {
        // getMTop returns null until initMtopSDK has assigned the instance; each request is built
        // with the static client ID from DeviceInfo.
        return getMTop().build(userData, DeviceInfo.getClientId());
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed before any class from a secondary dex file is loaded, which
        // is why it runs here, ahead of onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the init calls: initVersionInfo reads the package manager through this
        // static field, and initCrash loads DeviceInfo, whose client ID is built from
        // getVersionName when that class initializes.
        application = this;

        // The crash, Mtop and UT setups all pass the lazily loaded version name or app key, so
        // each of these calls triggers those loads if they have not happened yet.
        initCrash();
        initSecurityGuard();
        initMtopSDK();
        initUT();
        initFresco();
        // Sets the JVM-wide default zone, so later date handling that uses the default zone, such
        // as the login-time formatting in SessionManager2, works in GMT+8.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));

    }

    private void initFresco() {
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());

        com.facebook.drawee.backends.pipeline.Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setRequestListeners(listeners)
                .build());
        com.facebook.common.logging.FLog.setMinimumLoggingLevel(Log.VERBOSE);
    }

    /**
     * 获取app版本号
     */
    public String getVersionName() {
        // null means not yet loaded; a failed lookup stores "", so the lookup is not retried.
        if (versionName == null) {
            initVersionInfo();
        }
        return versionName;
    }

    /**
     * 获取app版本号
     */
    public int getVersionCode() {
        // 0 means not yet loaded; a failed lookup stores 1, so it is not retried either.
        if (versionCode == 0) {
            initVersionInfo();
        }
        return versionCode;
    }

    /**
     * 获取appkey
     */
    public String getAppKey() {
        // Reloaded from the string resource whenever the cached value is null or empty.
        if (TextUtils.isEmpty(appKey))
            appKey = getString(R.string.mmaster_app_key);
        return appKey;
    }

    /**
     * 获取appid
     */
    public String getAppId() {
        if (TextUtils.isEmpty(appId))
            appId = getString(R.string.mmaster_app_id);
        return appId;
    }

    /**
     * 初始化orange配置
     */
    private void initOrange() {
        OConfig config = new OConfig.Builder()
                .setAppKey(this.getAppKey())
                .setAppVersion(getVersionName())
                .setEnv(0)
                .setReportAck(true).build();
        OrangeConfig.getInstance().init(this.getApplicationContext(), config);
    }

    /**
     * 初始化mtop SDK
     */
    private void initMtopSDK() {
        try {
            // The "INNER" instance gets its key index and version before Mtop.instance creates it,
            // and is then switched to the environment mode given by EnvConstants.
            MtopSetting.setAppKeyIndex("INNER", 0, 1);

            MtopSetting.setAppVersion("INNER", this.getVersionName());

            this.mtopInstance = Mtop.instance("INNER", getApplicationContext());

            this.mtopInstance.switchEnvMode(EnvConstants.getEnvModeEnum());

        } catch (Error error) {
            // Only Errors are caught here, and the instance field keeps whatever had been assigned
            // before the throw.
            LogUtils.log(TAG, "initMtopSDK Exception", error);
        }
    }

    /**
     * 初始化app版本相关参数
     */
    private void initVersionInfo() {
        try {
            // Uses the static application field rather than this, so it needs onCreate to have set
            // that field first.
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            this.versionName = "";
            // Fallback values: an empty name and versionCode 1, neither of which triggers another
            // lookup in the getters.
            this.versionCode = 1;
            LogUtils.log(TAG, "initVersionInfo", e);
        }
    }

    /**
     * UT 初始化
     */
    private void initUT() {
        UTAnalytics.getInstance().setAppApplicationInstance(this, new IUTApplication() {

            @Override
            public boolean isAliyunOsSystem() {
                return false;
            }

            @Override
            public boolean isUTCrashHandlerDisable() {
                // UT's own crash handler is turned off and no crash listener is supplied, so crash
                // capture depends on the Motu reporter, which is enabled only in the ONLINE
                // environment.
                return true;
            }

            @Override
            public boolean isUTLogEnable() {
                return false;
            }

            @Override
            public String getUTAppVersion() {
                return getVersionName();
            }

            @Override
            public String getUTChannel() {
                return "default";
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                return new UTSecuritySDKRequestAuthentication(getAppKey());
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                return null;
            }

        });
        UTAnalytics.getInstance().turnOffAutoPageTrack();
    }

    /**
     * crash reporter初始化
     */
    private void initCrash() {
        // Crash reporting runs only in the ONLINE environment; every other environment returns
        // before any configuration is built.
        if (EnvConstants.getEnvEnum() != EnvEnum.ONLINE) {
            return;
        }
        ReporterConfigure configure = new ReporterConfigure();
        configure.setEnableDebug(true);
        configure.setEnableDumpSysLog(true);
        configure.setEnableDumpRadioLog(true);
        configure.setEnableDumpEventsLog(true);
        configure.setEnableCatchANRException(true);
        configure.setEnableANRMainThreadOnly(true);
        configure.setEnableDumpAllThread(true);
        configure.enableDeduplication = false;

        MotuCrashReporter.getInstance().enable(this.getApplicationContext(),
                this.getAppId(), this.getAppKey(), this.getVersionName(),
                DeviceInfo.getClientId(),
                null, configure);
    }

    private void initSecurityGuard() {
        IInitializeComponent ac = SecurityGuardManager.getInitializer();
        try {
            int code = ac.initialize(this.getApplicationContext());
            // Logs whether the initializer returned 0, together with the app key stored at index
            // 0. A SecException is logged, and startup continues without rethrowing.
            LogUtils.log(TAG, "initSecurityGuard result : " + (code == 0) + "   " + SecurityGuardManager.getInstance(
                    MasterApplication.application).getStaticDataStoreComp().getAppKeyByIndex(0, null));
        } catch (SecException e) {
            LogUtils.log(TAG, "initSecurityGuard Exception", e);
        }
    }
}
