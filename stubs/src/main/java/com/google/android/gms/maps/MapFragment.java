package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps client's MapFragment, which needs Google Play services to draw.
 * Its view is a plain container that lists the map's markers (see GoogleMap).
 */
public class MapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        map = new GoogleMap(view);
        deliver();
        return view;
    }

    /** Hands the callback the map, on the main thread, once the view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check here, unlike Maps, which throws off it.
        waiting.add(callback);
        deliver();
    }

    private void deliver() {
        if (map == null) {
            return;
        }
        final GoogleMap ready = map;
        for (final OnMapReadyCallback callback : waiting) {
            handler.post(() -> callback.onMapReady(ready));
        }
        waiting.clear();
    }
}
