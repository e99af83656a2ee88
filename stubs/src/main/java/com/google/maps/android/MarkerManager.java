/*
 * Routes only the info window adapter lookup to the collection holding the marker, whereas the
 * real manager also passes marker clicks, drags and info window clicks on to each collection's
 * listeners.
 */
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the marker-clustering library's MarkerManager (the served library cannot run
 * without the real map): as the map's info window adapter, it asks the adapter of the collection
 * that holds the marker.
 */
public class MarkerManager implements GoogleMap.InfoWindowAdapter {
    private final GoogleMap map;
    private final List<Collection> collections = new ArrayList<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        Collection collection = new Collection();
        collections.add(collection);
        return collection;
    }

    private GoogleMap.InfoWindowAdapter adapterFor(Marker marker) {
        for (Collection collection : collections) {
            if (collection.markers.contains(marker)) {
                return collection.infoWindowAdapter;
            }
        }
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = adapterFor(marker);
        return adapter == null ? null : adapter.getInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = adapterFor(marker);
        return adapter == null ? null : adapter.getInfoContents(marker);
    }

    public class Collection {
        private final Set<Marker> markers = new HashSet<>();
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public boolean remove(Marker marker) {
            if (!markers.remove(marker)) {
                return false;
            }
            marker.remove();
            return true;
        }

        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }
    }
}
