/*
 * Stand-in for the Google Maps SDK's CameraUpdateFactory (Google Play services is not available
 * here). Builds the camera changes that GoogleMap.animateCamera applies.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    /**
     * Moves the camera by the given pixels: positive x to the east (right), positive y to the
     * south (down).
     */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate((current, density) -> {
            double world = CameraUpdate.worldSize(current.zoom, density);
            double x = CameraUpdate.toX(current.target) + xPixel / world;
            double y = CameraUpdate.toY(current.target) + yPixel / world;
            return new CameraPosition(CameraUpdate.fromXY(x, y), current.zoom);
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, density) ->
                new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, density) ->
                new CameraPosition(latLng, clampZoom(zoom)));
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
