/*
 * No tiles or shapes are drawn: markers and polygons become child views stacked in the map's
 * vertical layout, and each camera move applies at once, firing the move listener and then the
 * idle listener once each.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

/**
 * Stand-in for the Google Maps client's GoogleMap: no tiles are drawn. Each visible marker is one
 * clickable child of the map's view (its icon, else its title) and each polygon a strip of its
 * fill colour; a tap on a marker does what a tap on a real one does.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final LinearLayout view;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private View infoWindow;

    GoogleMap(LinearLayout view) {
        this.view = view;
        view.setOnClickListener(v -> {
            hideInfoWindow();
            if (mapClickListener != null) {
                // Reports the camera target rather than the tapped point, because this view has no
                // map coordinates to tap.
                mapClickListener.onMapClick(camera.target);
            }
        });
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        View child;
        if (options.getIcon() != null) {
            ImageView image = new ImageView(view.getContext());
            image.setImageResource(options.getIcon().getResourceId());
            child = image;
        } else {
            TextView text = new TextView(view.getContext());
            text.setText(options.getTitle() == null ? "\u25CF" : options.getTitle());
            child = text;
        }
        final Marker marker = new Marker(options, child);
        child.setOnClickListener(v -> {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                showInfoWindow(marker);
            }
        });
        view.addView(child);
        return marker;
    }

    /**
     * Only the fill colour is used, so the points and stroke colour are ignored and the shape
     * becomes a strip at least 4 pixels high.
     */
    public Polygon addPolygon(PolygonOptions options) {
        View strip = new View(view.getContext());
        strip.setBackgroundColor(options.getFillColor());
        strip.setMinimumHeight(4);
        view.addView(strip);
        return new Polygon(strip);
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getTitle());
            window = text;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = window;
        view.addView(window);
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Ignores durationMs and calls onFinish right after the move, where the real map animates and
     * reports later; onCancel is never called here.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    /** The camera of this stand-in moves at once, so it is idle again right after each move. */
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }
}
