/*
 * Stand-in for the AMap location SDK (com.amap.api.location). The real SDK needs an AMap key and
 * AMap's servers, which can't be had here; this one takes the device's own fix from Android's
 * LocationManager instead.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * False unless set here, whereas AMap's option returns an address by default.
     */
    boolean needAddress;
    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public enum AMapLocationMode {
        /** GPS first, then the network fix (AMap's spelling). */
        Hight_Accuracy
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }
}
