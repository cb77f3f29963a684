package com.google.android.gms.maps;

/**
 * Stand-in (Google Maps needs Google Play services, which no machine here has): told when the map
 * is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
