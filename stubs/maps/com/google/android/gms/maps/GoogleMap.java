/*
 * Stand-in for the Google Maps SDK's GoogleMap (Google Play services, which renders the real map,
 * is not available here). It keeps the camera and the lines the app draws so a run can read them
 * back (getPolylines); nothing is rendered.
 * Camera changes apply at once; an animation's callback (onFinish, or onCancel when another camera
 * change comes first) arrives on the main thread once the animation time has passed, as with the SDK.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /** Length of a camera animation, in milliseconds. */
    static final int ANIMATION_MS = 300;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private final List<Polyline> polylines = new ArrayList<>();

    private OnCameraMoveListener onCameraMoveListener;

    /** The animation still running: its callback and the task that finishes it. */
    private CancelableCallback runningCallback;
    private Runnable runningFinish;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cancelRunningAnimation();
        apply(update);
        runningCallback = callback;
        runningFinish = () -> {
            CancelableCallback finished = runningCallback;
            runningCallback = null;
            runningFinish = null;
            if (finished != null) finished.onFinish();
        };
        handler.postDelayed(runningFinish, ANIMATION_MS);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Takes every line off the map. */
    public void clear() {
        polylines.clear();
    }

    /** Nothing is rendered, so the padding changes nothing. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    /** Lines drawn on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    private void apply(CameraUpdate update) {
        camera = update.apply(camera, mapView.getResources().getDisplayMetrics().density);
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
    }

    private void cancelRunningAnimation() {
        if (runningFinish == null) return;
        handler.removeCallbacks(runningFinish);
        CancelableCallback cancelled = runningCallback;
        runningCallback = null;
        runningFinish = null;
        if (cancelled != null) cancelled.onCancel();
    }
}
