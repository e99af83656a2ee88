package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps client: a marker icon, kept as its drawable resource. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
