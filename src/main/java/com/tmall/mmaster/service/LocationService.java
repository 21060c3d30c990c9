package com.tmall.mmaster.service;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.util.PermissionUtils;
import com.tmall.mmaster.net.request.MsfReportWorkerLocationRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Runs AMap location updates every 30 s. Each good fix is sent as a local broadcast and, while a
 * token and a tracking key exist, reported through mtop.
 */
public class LocationService extends Service implements AMapLocationListener {
    /**
     * Request code for requestPermissions; the permission-result callback must compare against it.
     */
    public static final int REQUEST_LOCATION = 36937;

    public static final String BROADCAST = "com.tmall.mmaster.LocationChanged";

    private final static String TAG = LocationService.class.getSimpleName();

    /**
     * Both checkPermission and start test this whole list, so location updates also wait for the
     * storage and phone-state grants.
     */
    protected static String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private AMapLocationClient aMapLocationClient;

    private AMapLocationClientOption aMapLocationClientOption;

    private String mUserToken;

    private final IBinder mBinder = new Binder();

    private final Handler mHandler = new Handler();

    /**
     * start() again, posted while permissions are denied; removed by the stop that halts updates
     * and by onDestroy.
     */
    private final Runnable mRetryStart = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    /**
     * Only the keys matter; every stored value is true. Reporting needs at least one key, and
     * stop() halts updates only once no key is left.
     */
    private Map<String, Boolean> mTrackingMap = new HashMap<String, Boolean>();

    /**
     * Returns true only when every permission is already granted. Otherwise it requests the denied
     * ones and returns false.
     */
    public static boolean checkPermission(Activity activity) {
        List<String> denyList = PermissionUtils.getDeniedPermissions(activity, needPermissions);
        if (denyList != null && denyList.size() > 0) {
            PermissionUtils.requestPermissions(activity, denyList, LocationService.REQUEST_LOCATION);
            return false;
        }
        return true;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only error code 0 is broadcast and reported; any other code is just logged.
            if (aMapLocation.getErrorCode() == 0) {
                // Receivers of BROADCAST read the double extras "latitude" and "longitude" and the
                // string "city".
                Intent intent = new Intent(BROADCAST);
                intent.putExtra("latitude", aMapLocation.getLatitude());
                intent.putExtra("longitude", aMapLocation.getLongitude());
                intent.putExtra("city", aMapLocation.getCity());
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                reportLocation(aMapLocation);

                count++;
                LogUtils.log(TAG, "Location Service Result (index=" + count + "), " +
                        "lat=" + aMapLocation.getLatitude() + ", lng=" + aMapLocation.getLongitude() + ", source=" + aMapLocation.getLocationType());
            } else {
                LogUtils.log(TAG, "onLocationChanged, errorCode=" + aMapLocation.getErrorCode() + ", errorInfo=" + aMapLocation.getErrorInfo());
            }
        } else {
            LogUtils.log(TAG, "Location Service Result Empty");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRetryStart);
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
            // Cleared so a later start() builds a fresh client.
            aMapLocationClient = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private int count = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent changes neither the token, the tracking keys nor the update state.
        if (intent != null) {
            boolean stop = false;
            String action = intent.getStringExtra("action");
            // Any other action, including none, starts updates.
            if (action != null && action.equals("stop")) {
                stop = true;
            }

            // The token changes only when the extra is present, so later intents without it keep
            // the earlier token.
            if (intent.hasExtra("userToken")) {
                mUserToken = intent.getStringExtra("userToken");
            }

            String tracking = intent.getStringExtra("tracking");
            // A missing or empty key leaves the map untouched, and a repeated key is stored once.
            if (tracking != null && tracking.equals("") == false) {
                if (stop) {
                    mTrackingMap.remove(tracking);
                } else {
                    mTrackingMap.put(tracking, true);
                }
            }

            // Runs after the key is removed, so the stop for the last key is what halts updates.
            if (stop) {
                stop();
            } else {
                start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void start() {
        // The client is built once; later calls only restart it.
        if (aMapLocationClient == null) {
            List<String> denyList = PermissionUtils.getDeniedPermissions(this, needPermissions);
            if (denyList != null && denyList.size() > 0) {
                LogUtils.log(TAG, "LocationService: need location permission");
                // retry after a second until the permissions are granted
                mHandler.postDelayed(mRetryStart, 1000);
                return;
            }
            aMapLocationClientOption = new AMapLocationClientOption();
            aMapLocationClientOption.setOnceLocation(false);
            aMapLocationClientOption.setNeedAddress(false);
            aMapLocationClientOption.setMockEnable(false);
            // 1000 * 30 = 30 000 ms, one fix every 30 seconds.
            aMapLocationClientOption.setInterval(1000 * 30);
            aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            aMapLocationClient = new AMapLocationClient(this);
            aMapLocationClient.setLocationOption(aMapLocationClientOption);
            aMapLocationClient.setLocationListener(this);
        }
        if (aMapLocationClient != null) {
            // Stopping first means a repeated start() restarts updates rather than calling
            // startLocation on a running client.
            aMapLocationClient.stopLocation();
            aMapLocationClient.startLocation();
        }
    }

    private void stop() {
        // While any tracking key remains, a stop request leaves updates (or their retry) running.
        if (mTrackingMap.size() <= 0) {
            mHandler.removeCallbacks(mRetryStart);
            if (aMapLocationClient != null) {
                aMapLocationClient.stopLocation();
            }
        }
    }

    private void reportLocation(AMapLocation location) {
        // Without both a token and a tracking key, the fix is only broadcast.
        if (mUserToken != null && mTrackingMap.size() != 0) {
            MsfReportWorkerLocationRequest reportWorkerLocationRequest = new MsfReportWorkerLocationRequest();
            reportWorkerLocationRequest.setAccessToken(mUserToken);
            reportWorkerLocationRequest.setLatitude(String.valueOf(location.getLatitude()));
            reportWorkerLocationRequest.setLongitude(String.valueOf(location.getLongitude()));
            try {
                // The request is queued asynchronously. Any exception thrown while building or
                // queueing it is logged rather than rethrown, so updates continue.
                MasterApplication.getMTop().build(reportWorkerLocationRequest, DeviceInfo.getClientId()).reqMethod(MethodEnum.POST).asyncRequest();
            } catch (Exception e) {
                LogUtils.log(TAG, "Report Location Exception", e);
            } finally {
                // Logged whether or not the request threw.
                LogUtils.log(TAG, "Report Location: " + reportWorkerLocationRequest.toString());
            }
        }
    }
}
