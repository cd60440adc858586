/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps). The real map draws through an Android-only
 * native renderer, which can't run here; this one keeps what the screen puts on the map (camera,
 * markers, lines) and draws nothing more than a plain view.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A camera move: a new target, or a new zoom (the other part is null). */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
