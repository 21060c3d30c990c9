package com.tmall.mmaster.common.location;

/**
 * Outcome of a location request carried by TMLocation: code 0 is a good fix, any other code comes
 * from the location provider with its message.
 */
public class LocationStatus {
    /**
     * 0 for a good fix; any other value is the provider's error code, and msg explains it.
     */
    public int code;
    public String msg;

    public LocationStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
