/*
 * Stand-in for the AMap location SDK (com.amap.api.location). The real SDK needs an AMap key and
 * AMap's servers, which can't be had here; this one takes the device's own fix from Android's
 * LocationManager instead.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
