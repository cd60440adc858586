/*
 * Holds one point's latitude and longitude as unparsed strings; the caller does the double
 * parsing, so a null or malformed value fails there and not here.
 */
package com.valbeno.android.valbeno.data;

/**
 * One track point from the bare-array track service (lower-case keys like SmartXinLv). Both values are
 * text that parses as a double.
 */
public class SmartGuiJi {
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
