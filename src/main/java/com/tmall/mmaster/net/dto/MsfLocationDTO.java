package com.tmall.mmaster.net.dto;

/**
 * The last location broadcast by LocationService (see BaseActivity.mLocationDTO).
 */
public class MsfLocationDTO {

    /**
     * Primitive doubles, so a coordinate never set reads as 0 rather than null.
     */
    private double latitude;
    private double longitude;
    private String city;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
