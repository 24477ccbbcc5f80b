/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback (Google Play services is not available
 * here). MapView.getMapAsync hands the map to it on the main thread.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
