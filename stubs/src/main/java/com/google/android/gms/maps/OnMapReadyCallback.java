package com.google.android.gms.maps;

/** Stand-in for the Google Maps client (no map can be drawn here): told when the map is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
