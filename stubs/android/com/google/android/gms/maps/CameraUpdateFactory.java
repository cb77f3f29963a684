package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the maps library's camera moves.
 */
public class CameraUpdateFactory {

    /**
     * Works without setup, where the library's factory throws until the maps SDK is initialized.
     */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
