/*
 * Stand-in for the Google Maps SDK's PolylineOptions (Google Play services is not available here).
 * Collects the points of a line before GoogleMap.addPolyline draws it; nothing is rendered, so
 * colour and width change nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    List<LatLng> getPoints() {
        return points;
    }
}
