/*
 * Gathers risk-control data for a login page: initPage registers app, SDK, user and page
 * identifiers, initObserveViews hooks touch, focus and text-change listeners onto the given views,
 * and getRdsData builds one JSON object of location, device and environment fields and passes it
 * to APSE for encryption and signing. initSO must run first, because getRdsData returns null until
 * the background thread started there has assigned apse and set isApseInited. Those two static
 * fields are the only state shared between calls. initPage, initObserveViews, getRdsData and
 * initSO each consult checkAPSEDegrade first and do nothing when a degrade is reported.
 * getSafeData is separate and builds a small timestamped JSON string from SecBody.
 */
package com.ali.user.mobile.login.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.app.login.dataprovider.TaobaoAppProvider;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.info.DeviceInfoUtil;
import com.ali.user.mobile.info.NetWorkInfoUtil;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.util.DeviceProperties;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.a.a.a_2;
import com.alipay.mobile.security.senative.APSE;
import com.taobao.securityjni.SecBody;

import java.util.HashMap;
import java.util.List;

/**
 * RDS风控数据采集包装类：页面打点、控件行为跟踪、设备环境数据采集并经APSE加密签名。
 */
public class RDSWraper {
    private static final String TAG = "RDSWraper";
    /**
     * Set only by the background thread in initSO, and reset to null there if init throws;
     * getRdsData refuses to run while it is null.
     */
    private static APSE apse = null;
    /**
     * True only after apse.init has returned without throwing, so an instance that was created but
     * not yet initialised is not used.
     */
    private static boolean isApseInited = false;

    /**
     * 初始化RDS并设置当前页面参数
     *
     * @param context
     * @param userId  期望跟踪的用户
     * @param pageSrc 页面来源
     * @param page    页面
     */
    public static void initPage(Context context, String userId, String pageSrc,
                                String page) {
        try {
            // When degraded, nothing is registered and the method returns before touching the
            // context.
            if (checkAPSEDegrade()) {
                return;
            }
            // This call gets only the application context and comes before the page map is passed;
            // both calls use the long-lived application context rather than the caller's context.
            a_2.a(context.getApplicationContext());
            HashMap<String, String> pageParam = new HashMap<String, String>();
            pageParam.put("appname", DataProviderFactory.getDataProvider().getAppName());
            pageParam.put("appver", DataProviderFactory.getDataProvider().getProductVersion());
            pageParam.put("sdkname", "aliusersdk");
            pageParam.put("sdkver", AppInfo.getInstance().getSdkVersion());
            // Concatenation turns a null userId into the string "null" instead of storing null;
            // pageSrc and page are stored as given, null included.
            pageParam.put("user", "" + userId);
            pageParam.put("pagesrc", pageSrc);
            pageParam.put("page", page);
            a_2.a(context.getApplicationContext(), pageParam);
        } catch (Exception e) {
            // Any exception, including one from a null data provider, is logged and swallowed, so
            // initPage never throws to its caller.
            AliUserLog.e(TAG, e.getMessage() + "");
        }
    }

    /**
     * 注册需要跟踪的控件。已有的焦点监听会被保留并继续回调；
     * inputType为128的输入框不跟踪文本变化。
     *
     * @param observeEditViews 跟踪文本变化的输入框
     * @param invisiableInputText 未使用
     * @param observeViews 跟踪焦点变化的控件
     * @param observeTouchViews 跟踪点击的控件
     */
    public static void initObserveViews(List<EditText> observeEditViews, List<EditText> invisiableInputText,
                                        List<View> observeViews, List<View> observeTouchViews) {
        // The degrade check happens only at registration; listeners already attached keep
        // reporting even if degrade turns on later.
        if (checkAPSEDegrade()) {
            return;
        }
        // Null lists, empty lists and null entries are skipped in each of the three loops.
        if (observeTouchViews != null && observeTouchViews.size() > 0) {
            for (View observeTouchView : observeTouchViews) {
                if (observeTouchView != null) {
                    // setOnTouchListener replaces any touch listener already on the view, unlike
                    // the focus case below, which keeps and chains the old one.
                    observeTouchView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(final View view,
                                               final MotionEvent event) {
                            a_2.a(view, event);
                            // Returning false leaves the event unconsumed, so the view's own click
                            // and scroll handling still runs.
                            return false;
                        }
                    });
                }
            }
        }
        if (observeViews != null && observeViews.size() > 0) {
            for (View observeView : observeViews) {
                if (observeView != null) {
                    // Each focus-tracked view is also passed once to a_2.a at registration time,
                    // before its listener is wrapped.
                    a_2.a(observeView);
                    // The previous listener has to be read before setOnFocusChangeListener
                    // replaces it; the wrapper reports first and then forwards the same view and
                    // flag to it.
                    final View.OnFocusChangeListener inputFoucusChangeListener = observeView
                            .getOnFocusChangeListener();
                    observeView
                            .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(final View v,
                                                          final boolean hasFocus) {
                                    a_2.a(v, hasFocus);
                                    if (inputFoucusChangeListener != null) {
                                        inputFoucusChangeListener.onFocusChange(
                                                v, hasFocus);
                                    }
                                }
                            });
                }
            }
        }
        if (observeEditViews != null && observeEditViews.size() > 0) {
            for (final EditText editText : observeEditViews) {
                // The test is exact equality, so an input type of exactly 128 is the only one
                // skipped.
                if (editText != null && 128 != editText.getInputType()) {
                    // addTextChangedListener adds rather than replaces, so calling
                    // initObserveViews twice with the same field registers two watchers and
                    // reports each edit twice.
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(final CharSequence s,
                                                  final int start, final int before, final int count) {
                        }

                        @Override
                        public void beforeTextChanged(final CharSequence s,
                                                      final int start, final int count,
                                                      final int after) {
                        }

                        @Override
                        public void afterTextChanged(final Editable s) {
                            // Only the text after each change is reported; the before-change and
                            // on-change callbacks are left empty.
                            a_2.a(editText, s);
                        }
                    });
                }
            }
        }
    }

    /**
     * Environment block stored under the key "env"; fastjson writes each public field as a JSON
     * key of the same name, so renaming a field changes the payload.
     */
    static class RDSEnv {
        /**
         * OS平台
         */
        public String os;
        /**
         * ro.secure
         */
        public String root;
        /**
         * 是否模拟器，"1"或"0"
         */
        public String em;
        /**
         * ro.product.board
         */
        public String board;
        /**
         * ro.product.brand
         */
        public String brand;
        /**
         * ro.product.device
         */
        public String device;
        /**
         * ro.build.display.id
         */
        public String displayid;
        /**
         * ro.build.version.incremental
         */
        public String ncremental;
        /**
         * ro.product.manufacturer
         */
        public String manufacturer;
        /**
         * ro.product.model
         */
        public String model;

        /**
         * ro.product.name
         */
        public String name;
        /**
         * ro.build.version.release
         */
        public String release;
        /**
         * ro.build.version.sdk
         */
        public String asdk;
        /**
         * ro.build.tags
         */
        public String tags;
        /**
         * ro.kernel.qemu
         */
        public String qemu;
        /**
         * IP地址
         */
        public String rip;
        /**
         * UA
         */
        public String ua;
    }

    /**
     * Network and cell block stored under the key "loc"; as with the other blocks, field names
     * become JSON keys.
     */
    static class RDSLocation {
        public String bssid;
        public String ssid;
        public String active;

        /**
         * 经度，当前固定为空字符串
         */
        public String lo;
        /**
         * 纬度，当前固定为空字符串
         */
        public String la;
        public String level;
        public String mnc;
        public String mcc;
        /**
         * 基站id
         */
        public String cid;
        /**
         * 位置区域码
         */
        public String lac;
    }

    /**
     * Device identifiers and screen size, stored under the key "dev".
     */
    static class RDSDev {

        public String imei;
        public String imsi;
        public String umid;
        public String apdid;
        public String utdid;
        public String tid;
        /**
         * 当前固定为空字符串
         */
        public String sensor;
        /**
         * 屏幕分辨率，高x宽
         */
        public String px;
        /**
         * 屏幕宽
         */
        public String w;
        /**
         * 屏幕高
         */
        public String h;
        public String mac;
    }

    /**
     * 采集rds数据并经APSE加密签名，失败或降级时返回null
     */
    public static String getRdsData(final Context context) {
        String rdsData = null;
        // Returns null when degraded, or until initSO's thread has both assigned apse and set
        // isApseInited; callers must handle a null result.
        if (checkAPSEDegrade() || apse == null || !isApseInited) {
            AliUserLog.w(TAG,
                    "getRdsData while APSE degrade or APSE.getInstance is null or init failed");
            return rdsData;
        }
        AliUserLog.i(TAG, "start rds encode");
        System.getProperty("java.vm.name");
        System.getProperty("ro.yunos.version");

        // The base object comes from parsing a_2.a(). If the parse yields null, each block below
        // throws inside its own try and is only logged, and the null check at the end makes the
        // method return null.
        JSONObject jObject = (JSONObject) JSON.parse(a_2.a());
        RDSLocation loc = null;
        // Each of the three blocks has its own try, so a failure while gathering one block drops
        // only that key and the others are still sent.
        try {
            loc = new RDSLocation();
            loc.bssid = NetWorkInfoUtil.getBssid();
            loc.ssid = NetWorkInfoUtil.getSsid();
            loc.active = NetWorkInfoUtil.getActive();
            loc.lo = "";
            loc.la = "";
            loc.mcc = DeviceInfoUtil.getMcc();
            loc.mnc = DeviceInfoUtil.getMnc();
            // Cell id and area code become strings by concatenation, which keeps every RDSLocation
            // field a String.
            loc.cid = "" + DeviceInfoUtil.getCellId();
            loc.lac = "" + DeviceInfoUtil.getTelLac();
            jObject.put("loc", loc);
        } catch (Exception e) {
            AliUserLog.e(TAG, e.getMessage());
        }

        try {
            final RDSDev dev2 = new RDSDev();
            dev2.imei = DeviceInfoUtil.getImei();
            dev2.imsi = DeviceInfoUtil.getImsi();
            dev2.umid = AppInfo.getInstance().getUmid();
            dev2.utdid = AppInfo.getInstance().getUtdid();
            dev2.tid = DataProviderFactory.getDataProvider().getTID();
            dev2.apdid = AppInfo.getInstance().getApdid();
            dev2.sensor = "";
            // Height comes first: a screen 1920 pixels high and 1080 wide gives px "1920x1080", w
            // "1080" and h "1920".
            dev2.px = DeviceInfoUtil.getHeightPix() + "x"
                    + DeviceInfoUtil.getWidthPix();
            dev2.w = "" + DeviceInfoUtil.getWidthPix();
            dev2.h = "" + DeviceInfoUtil.getHeightPix();
            dev2.mac = NetWorkInfoUtil.getWifiMac();
            jObject.put("dev", dev2);
        } catch (Exception e) {
            AliUserLog.e(TAG, e.getMessage());
        }

        try {
            final RDSEnv env2 = new RDSEnv();
            env2.os = "android";
            env2.root = DeviceProperties.getProperties("ro.secure");
            // em is "1" when com.alipay.a.b.a_2.a(context) returns true and "0" otherwise.
            env2.em = com.alipay.a.b.a_2.a(context) ? "1" : "0";
            env2.board = DeviceProperties.getProperties("ro.product.board");
            env2.brand = DeviceProperties.getProperties("ro.product.brand");
            env2.device = DeviceProperties.getProperties("ro.product.device");
            env2.displayid = DeviceProperties
                    .getProperties("ro.build.display.id");
            env2.ncremental = DeviceProperties
                    .getProperties("ro.build.version.incremental");
            env2.manufacturer = DeviceProperties
                    .getProperties("ro.product.manufacturer");
            env2.model = DeviceProperties.getProperties("ro.product.model");
            env2.name = DeviceProperties.getProperties("ro.product.name");
            env2.release = DeviceProperties
                    .getProperties("ro.build.version.release");
            env2.asdk = DeviceProperties.getProperties("ro.build.version.sdk");
            env2.tags = DeviceProperties.getProperties("ro.build.tags");
            env2.qemu = DeviceProperties.getProperties("ro.kernel.qemu");
            env2.rip = NetWorkInfoUtil.getIPAddress();
            env2.ua = DeviceInfoUtil.getUA();
            jObject.put("env", env2);
        } catch (Exception e) {
            AliUserLog.e(TAG, e.getMessage());
        }
        if (jObject != null) {
            try {
                // The whole object, with loc, dev and env, is serialised to a single JSON string,
                // and its bytes go to apse together with the application context.
                final String rdsDataStr = JSON.toJSONString(jObject);
                byte[] rds_DataBytes = apse.encryptAndSignRds(context.getApplicationContext(),
                        rdsDataStr.getBytes());
                // A null result is logged along with the plain JSON and whether the application
                // context is null, and the method then returns null.
                if (rds_DataBytes == null) {
                    AliUserLog.d(TAG, rdsDataStr + "application context is null or not:"
                            + (context.getApplicationContext() == null));
                    return null;
                }
                // The returned bytes are decoded with the platform default charset.
                rdsData = new String(rds_DataBytes);
                AliUserLog.i(TAG, "rds data=" + rdsData);
            } catch (Exception e) {
                // Exceptions here are only printed and leave rdsData null, so the caller again
                // gets null.
                e.printStackTrace();
            }
        }
        return rdsData;
    }

    /*
     * 生成包含时间戳、wua及appKey的JSON数据，失败时返回null
     */
    public static String getSafeData(Context context) {
        String data = null;
        try {
            // t is the current time in milliseconds as a decimal string; it is sent as "t" and
            // also given to getSecBodyData, whose result goes under "wua".
            String t = System.currentTimeMillis() + "";
            // SecBody receives a ContextWrapper around the given context rather than the context
            // itself.
            SecBody body = new SecBody(new ContextWrapper(context));
            String time = body.getSecBodyData(t);
            JSONObject param = new JSONObject();
            param.put("t", t);
            param.put("wua", time);
            param.put("appKey", DataProviderFactory.getDataProvider().getAppkey());
            data = JSON.toJSONString(param);
        } catch (Exception ex) {
            // Any failure, including a null data provider, is logged and yields null.
            AliUserLog.e(TAG, ex.getMessage() + "");
        }
        return data;
    }

    /**
     * 在后台线程中初始化APSE
     *
     * @param context
     */
    public synchronized static void initSO(final Context context) {
        // A thread starts only when no APSE instance exists, a context is given and no degrade is
        // reported. After a successful init, later calls start nothing; after a failed init apse
        // is null again, so the next call retries.
        if (apse == null && context != null && !checkAPSEDegrade()) {
            new Thread() {
                public void run() {
                    // Degrade is checked again when the thread runs, so a degrade reported after
                    // initSO returned still stops the init.
                    if (checkAPSEDegrade()) {
                        return;
                    }
                    long start = System.currentTimeMillis();
                    try {
                        // apse is assigned before init runs, so for a while it is non-null while
                        // isApseInited is still false; this is why getRdsData checks both.
                        apse = APSE.a(context);
                        apse.init(context);
                        isApseInited = true;
                        AliUserLog.i("APSE", "init apse, useTime=" + (System.currentTimeMillis() - start));
                    } catch (Throwable e) {
                        // Errors as well as exceptions are caught, and any failure leaves apse
                        // null and isApseInited false.
                        e.printStackTrace();
                        AliUserLog.w("APSE", "init apse failed");
                        apse = null;
                        isApseInited = false;
                    }
                }
            }.start();
        }
    }

    /**
     * 是否降级rds
     */
    public static boolean checkAPSEDegrade() {
        // Only a provider of the type tested here can report a degrade; a null provider or any
        // other provider type yields false.
        if (DataProviderFactory.getDataProvider() != null
                && DataProviderFactory.getDataProvider() instanceof TaobaoAppProvider) {
            return ((TaobaoAppProvider) DataProviderFactory.getDataProvider())
                    .isAPSEDegrade();
        }
        return false;
    }
}
