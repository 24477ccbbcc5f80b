/*
 * Stand-in for the Google Maps SDK's MapView (Google Play services, which renders the real map,
 * is not available here). A plain FrameLayout that owns one stand-in GoogleMap and hands it out
 * through getMapAsync once the view is created, as the SDK does. The host forwards its lifecycle
 * to it; the map keeps what is drawn (see GoogleMap) and shows nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The callback gets the map on the main thread, after onCreate; never after onDestroy.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (created) handler.post(this::deliverMap);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (!waiting.isEmpty()) handler.post(this::deliverMap);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        waiting.clear();
    }

    private void deliverMap() {
        if (destroyed) return;
        List<OnMapReadyCallback> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : ready) callback.onMapReady(map);
    }
}
