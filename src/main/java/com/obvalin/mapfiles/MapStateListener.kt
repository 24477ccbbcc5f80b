package com.obvalin.mapfiles

import android.app.Activity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import java.util.Timer

/**
 * Tells when the map's camera has stopped: after each camera move the position is noted
 * (CameraPositionRecorder) and checked again [SETTLE_MS] later (CameraStopCheckTask); if it is unchanged,
 * [onCameraStopped] runs on the UI thread. Takes over the map's camera-move listener.
 */
abstract class MapStateListener(val map: GoogleMap, val activity: Activity) {

    /** The camera noted after the last move; compared to tell that the camera stopped. */
    var lastCameraPosition: CameraPosition? = null

    private var timer: Timer? = null

    init {
        map.setOnCameraMoveListener { onCameraMoved() }
    }

    private fun onCameraMoved() {
        CameraPositionRecorder(this).run()
        timer?.cancel()
        timer = Timer(true).also { it.schedule(CameraStopCheckTask(this), SETTLE_MS) }
    }

    abstract fun onCameraStopped()

    companion object {
        const val SETTLE_MS = 300L
    }
}
