/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps). The real map draws through an Android-only
 * native renderer, which can't run here; this one keeps what the screen puts on the map (camera,
 * markers, lines) and draws nothing more than a plain view.
 */
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private float rotateAngle;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
