package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the maps library's camera move: a target and a zoom level.
 */
public class CameraUpdate {

    /**
     * These are public fields here, while the library's CameraUpdate exposes neither a target nor
     * a zoom.
     */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
