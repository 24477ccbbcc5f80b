/*
 * Stand-in for the Google Maps SDK's CameraPosition (Google Play services is not available here).
 * An immutable camera state.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        if (target == null) throw new NullPointerException("camera target must not be null");
        this.target = target;
        this.zoom = zoom;
    }
}
