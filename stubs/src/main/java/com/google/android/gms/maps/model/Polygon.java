package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the Google Maps client: a polygon, shown as a strip of its fill colour. */
public final class Polygon {
    private final View view;

    public Polygon(View view) {
        this.view = view;
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
