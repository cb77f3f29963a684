package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps library's marker description: position and title.
 */
public class MarkerOptions {

    public LatLng position;
    public String title;

    public MarkerOptions position(LatLng position) {
        // Accepts null, where the library's MarkerOptions throws IllegalArgumentException.
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
