/*
 * Stand-in for the Google Maps SDK's Polyline (Google Play services is not available here).
 * A line drawn on a GoogleMap; it keeps a copy of its points.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;

    /**
     * Made by GoogleMap.addPolyline.
     */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }
}
