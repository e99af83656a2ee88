package com.selraRen.ambandroid.datamodels;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One result on the map, as an item of the marker clustering.
 */
public class MyMarker implements ClusterItem {
	private final LatLng position;

	/**
	 * Latitude comes first, as LatLng takes it, and the position never changes after construction.
	 */
	public MyMarker(double latitude, double longitude) {
		position = new LatLng(latitude, longitude);
	}

	@Override
	public LatLng getPosition() {
		return position;
	}
}
