/*
 * Stand-in for the AMap location SDK (com.amap.api.location). The real SDK needs an AMap key and
 * AMap's servers, which can't be had here; this one takes the device's own fix from Android's
 * LocationManager instead.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * One fix (an android.location.Location) with AMap's error code, error text, address and source.
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String address = "";

    AMapLocation(Location fix, String address) {
        super(fix);
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 on a fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    /** As AMap numbers the sources: 1 GPS, 6 network (cell); 0 without a fix. */
    public int getLocationType() {
        if (errorCode != 0) {
            return 0;
        }
        // Any provider other than GPS gives 6 in this stub, while the AMap SDK also reports other
        // sources, such as Wi-Fi, with their own codes.
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 6;
    }
}
