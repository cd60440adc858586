/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps). The real map draws through an Android-only
 * native renderer, which can't run here; this one keeps what the screen puts on the map (camera,
 * markers, lines) and draws nothing more than a plain view.
 */
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Kept as given; AMap's LatLng clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
