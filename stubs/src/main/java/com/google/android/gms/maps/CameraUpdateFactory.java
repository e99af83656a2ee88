package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Stand-in for the Google Maps client: makes camera moves. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    /** Moves to the centre of the bounds; the padding only matters where pixels are drawn. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Keeps the zoom, where Maps zooms to fit.
        return new CameraUpdate(bounds.getCenter(), null);
    }
}
