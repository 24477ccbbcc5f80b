/*
 * Stand-in for the Google Maps SDK's GoogleMap (Google Play services, which renders the real map,
 * is not available here). It keeps the camera, the padding and the lines the app draws so a run
 * can read them back (getPolylines, getCameraUpdates, getPadding); nothing is rendered.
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

    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private final int[] padding = new int[4];
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<>();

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

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    /** Lines drawn on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Every camera change applied so far, oldest first (toString says what it was). */
    public List<CameraUpdate> getCameraUpdates() {
        return Collections.unmodifiableList(new ArrayList<>(cameraUpdates));
    }

    /** Padding as left, top, right, bottom. */
    public int[] getPadding() {
        return padding.clone();
    }

    private void apply(CameraUpdate update) {
        camera = update.apply(camera, mapView.getResources().getDisplayMetrics().density);
        cameraUpdates.add(update);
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
