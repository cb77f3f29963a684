package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the maps fragment (Google Maps renders only through Google Play services, which no
 * machine here has): shows a plain view and hands out one GoogleMap that keeps markers and camera.
 */
public class SupportMapFragment extends Fragment {

    public final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain TextView with a fixed label and colour takes the place of the map that the
        // library's fragment draws.
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.rgb(200, 220, 190));
        view.setGravity(Gravity.CENTER);
        view.setText("Karte");
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
