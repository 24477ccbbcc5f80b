/*
 * A timer task that switches to the UI thread and calls onCameraStopped if the map camera still
 * matches the last recorded position.
 */
package com.obvalin.mapfiles

import java.util.TimerTask

internal class CameraStopCheckTask(private val listener: MapStateListener) : TimerTask() {
    override fun run() {
        listener.activity.runOnUiThread {
            if (listener.map.cameraPosition == listener.lastCameraPosition) {
                listener.onCameraStopped()
            }
        }
    }
}
