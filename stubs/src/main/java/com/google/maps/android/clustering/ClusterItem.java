package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for the marker-clustering library: something that stands at a position. */
public interface ClusterItem {
    LatLng getPosition();
}
