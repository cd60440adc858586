/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps). The real map draws through an Android-only
 * native renderer, which can't run here; this one keeps what the screen puts on the map (camera,
 * markers, lines) and draws nothing more than a plain view.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
