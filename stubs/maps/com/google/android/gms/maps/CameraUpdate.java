/*
 * Stand-in for the Google Maps SDK's CameraUpdate (Google Play services is not available here).
 * A camera change made by CameraUpdateFactory; GoogleMap applies it to its current camera.
 * Pixel offsets are turned into coordinates with the Web Mercator projection the SDK uses
 * (the world is 256 dp wide at zoom 0 and doubles with each zoom level).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** The change itself: from the current camera (and the screen density) to the new camera. */
    interface Change {
        CameraPosition apply(CameraPosition current, float density);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition current, float density) {
        return change.apply(current, density);
    }

    /** Size of the whole world in pixels at this zoom. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** Mercator x in [0, 1). */
    static double toX(LatLng point) {
        return (point.longitude + 180.0) / 360.0;
    }

    /** Mercator y in (0, 1), 0 at the north. */
    static double toY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromXY(double x, double y) {
        double longitude = x * 360.0 - 180.0;
        double latitude = 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
        return new LatLng(latitude, longitude);
    }
}
