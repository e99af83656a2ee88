package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the marker-clustering library's ClusterManager (the served library cannot run
 * without the real map). As in the library, added items show only once cluster() runs, which the
 * manager also does as the map's camera idle listener. Items at the same position form one group:
 * an item alone gets a marker in the marker collection, two or more get one cluster marker, titled
 * with their count.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final Map<LatLng, List<T>> groups = new HashMap<>();
    private final Map<LatLng, Marker> shown = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusters = new HashMap<>();
    private OnClusterClickListener<T> clusterClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        markerManager = new MarkerManager(map);
        markers = markerManager.newCollection();
    }

    public void addItem(T item) {
        // Only equal positions group here; the library clusters items by on-screen distance.
        groups.computeIfAbsent(item.getPosition(), p -> new ArrayList<>()).add(item);
    }

    /** Draws the groups afresh, in place of the markers drawn before. */
    public void cluster() {
        // This stub redraws at once, unlike the library's background clustering.
        for (Marker old : shown.values()) {
            if (!markers.remove(old)) {
                old.remove();
            }
        }
        shown.clear();
        clusters.clear();
        for (Map.Entry<LatLng, List<T>> group : groups.entrySet()) {
            final LatLng position = group.getKey();
            final List<T> items = group.getValue();
            Marker marker;
            if (items.size() == 1) {
                marker = markers.addMarker(new MarkerOptions().position(position));
            } else {
                marker = map.addMarker(new MarkerOptions().position(position).title(String.valueOf(items.size())));
                clusters.put(marker, new Cluster<T>() {
                    @Override
                    public LatLng getPosition() {
                        return position;
                    }

                    @Override
                    public Collection<T> getItems() {
                        return items;
                    }
                });
            }
            shown.put(position, marker);
        }
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    /** A click on a cluster marker goes to the cluster listener; any other click is left to the map. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = clusters.get(marker);
        // Other clicks return false here, while the library hands them to its marker manager.
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }
}
