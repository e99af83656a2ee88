package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the Google Maps client: a marker, shown as its child view on the map's view. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final View view;

    public Marker(MarkerOptions options, View view) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
