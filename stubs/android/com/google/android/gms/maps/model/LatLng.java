package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps library's position (Google Maps needs Google Play services, which no
 * machine here has): a latitude and a longitude.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Values are stored as given, where the library's LatLng clamps latitude to ±90 and wraps
        // longitude into −180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
