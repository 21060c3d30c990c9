/*
 * Holds one location fix, its coordinates and its address parts, as public mutable fields, and
 * turns it into a JSON object. toJson writes only the fields that are set: 0 counts as unset for
 * numbers, and null or empty counts as unset for strings. The provider is written by its short
 * tag. equals treats two fixes with identical accuracy, latitude and longitude as equal, and
 * otherwise falls back to identity.
 */
package com.tmall.mmaster.common.location;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TMLocation {
    public String areaCode;

    public String country;
    public String province;
    public String city;
    public String district;
    public String road;
    public String street;
    public String poiName;
    public String address;

    public LocationStatus status;
    public double longitude;
    public double latitude;
    public double heading;
    public double altitude;
    public double accuracy;
    public Provider provider;

    public enum Provider {
        /**
         * Each constant's toString returns its short tag, so MIXED_PROVIDER gives "lbs", and that
         * tag is what toJson emits.
         */
        GPS_PROVIDER("gps"), NETWORK_PROVIDER("network"), MIXED_PROVIDER("lbs");
        private String provide;

        private Provider(String provide) {
            this.provide = provide;
        }

        @Override
        public String toString() {
            return provide;
        }
    }

    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            JSONObject statusObj = new JSONObject();
            // A status is nested as an object holding its code and msg. Country and street are
            // never written by this method.
            if (status != null) {
                statusObj.put("code", status.code);
                statusObj.put("msg", status.msg);
                obj.put("status", statusObj);
            }

            if (provider != null) {
                obj.put("provider", provider.toString());
            }

            // A real coordinate of exactly 0, such as a point on the equator, is left out just
            // like an unset one.
            if (latitude != (double) 0) {
                obj.put("latitude", latitude);
            }

            if (longitude != (double) 0) {
                obj.put("longitude", longitude);
            }

            if (accuracy != (double) 0) {
                obj.put("accuracy", accuracy);
            }

            if (altitude != (double) 0) {
                obj.put("altitude", altitude);
            }

            if (heading != (double) 0) {
                obj.put("heading", heading);
            }

            if (!TextUtils.isEmpty(areaCode)) {
                obj.put("areaCode", areaCode);
            }

            if (!TextUtils.isEmpty(province)) {
                obj.put("province", province);
            }

            if (!TextUtils.isEmpty(city)) {
                obj.put("city", city);
            }

            if (!TextUtils.isEmpty(district)) {
                obj.put("district", district);
            }

            if (!TextUtils.isEmpty(poiName)) {
                obj.put("poiName", poiName);
            }

            if (!TextUtils.isEmpty(address)) {
                obj.put("address", address);
            }

            if (!TextUtils.isEmpty(road)) {
                obj.put("road", road);
            }
        } catch (JSONException e) {
            // On a JSONException the partly built object is dropped, so callers receive null and
            // must handle it.
            obj = null;
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof TMLocation) {
            TMLocation another = (TMLocation) o;
            // Doubles are compared exactly, so 30.1 and 30.10000001 count as different. Address
            // fields, status and provider play no part in the comparison.
            if (this.accuracy == another.accuracy
                    && latitude == another.latitude
                    && longitude == another.longitude) {
                return true;
            }
        }
        return super.equals(o);
    }
}
