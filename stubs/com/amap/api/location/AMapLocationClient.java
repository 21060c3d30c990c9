// Stand-in for the map SDK's location client: no positioning. The position is read from the
// system properties "location.latitude", "location.longitude" and "location.city" and reported
// on the main thread at start and then at the option's interval (once, for a once-only option).
// Without a latitude and longitude it reports ERROR_CODE_FAILURE_LOCATION.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(readLocation());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    private static AMapLocation readLocation() {
        AMapLocation location = new AMapLocation();
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        try {
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            location.setCity(System.getProperty("location.city"));
            location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        } catch (NullPointerException | NumberFormatException e) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            location.setErrorInfo("no location: set location.latitude and location.longitude");
        }
        return location;
    }
}
