package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker on the map: its position, title and whether its info window shows.
 */
public class Marker {

    public final LatLng position;
    public final String title;
    public boolean infoWindowShown;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    /**
     * Only sets the flag; no info window is drawn, unlike the library's marker.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
