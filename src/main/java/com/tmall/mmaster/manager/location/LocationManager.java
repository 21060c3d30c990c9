package com.tmall.mmaster.manager.location;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tmall.mmaster.common.db.MessageStore;
import com.tmall.mmaster.common.location.LocationStatus;
import com.tmall.mmaster.common.location.TMLocation;
import com.tmall.mmaster.device.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Location for the older screens (VerifyextActivity). requestLocation asks for the next fix, which
 * arrives on the given handler as a TMLocation with the given message code; start and stop run
 * and end the updates. A good fix is also kept in MessageStore as the last known location.
 */
public class LocationManager implements AMapLocationListener {

    private static LocationManager instance;

    private Context context;
    private AMapLocationClient client;
    private Handler handler;
    private int what;

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * This only records the target and asks for no fix. A new request replaces a pending one, and
     * the application context keeps the singleton from holding an Activity.
     */
    public void requestLocation(Context context, Handler handler, int what) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.what = what;
    }

    public void start() {
        // The client is built on the first start with the context of the latest requestLocation,
        // so that call must come first.
        if (client == null) {
            AMapLocationClientOption option = new AMapLocationClientOption();
            // Continuous updates every 30 s (30,000 ms) in high-accuracy mode, with mock locations
            // refused.
            option.setOnceLocation(false);
            option.setNeedAddress(false);
            option.setMockEnable(false);
            option.setInterval(1000 * 30);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            client = new AMapLocationClient(context);
            client.setLocationOption(option);
            client.setLocationListener(this);
        }
        client.startLocation();
    }

    public void stop() {
        // Updates stop but the client is kept, so start resumes with the same options.
        if (client != null) {
            client.stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }
        TMLocation location = new TMLocation();
        location.status = new LocationStatus(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
        location.provider = TMLocation.Provider.MIXED_PROVIDER;
        // Only error code 0 fills the coordinates and stores them. A failure reaches the handler
        // with coordinates 0 and the provider's status.
        if (aMapLocation.getErrorCode() == 0) {
            location.latitude = aMapLocation.getLatitude();
            location.longitude = aMapLocation.getLongitude();
            location.city = aMapLocation.getCity();
            // Every good fix adds a row, stamped with the local time as "yyyy-MM-dd HH:mm:ss".
            new MessageStore(context).saveLocation(DeviceInfo.getImsi(), DeviceInfo.getMobile(), location,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        // One fix per request; later fixes only refresh the stored location.
        if (handler != null) {
            handler.obtainMessage(what, location).sendToTarget();
            handler = null;
        }
    }
}
