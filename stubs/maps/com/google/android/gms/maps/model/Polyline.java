/*
 * Stand-in for the Google Maps SDK's Polyline (Google Play services is not available here).
 * A line drawn on a GoogleMap; it keeps a copy of its options.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;

    /**
     * Made by GoogleMap.addPolyline.
     */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
