package com.obvalin.mapfiles

internal class CameraPositionRecorder(private val listener: MapStateListener) : Runnable {
    override fun run() {
        // Snapshot that CameraStopCheckTask compares against to detect that the camera stopped.
        listener.lastCameraPosition = listener.map.cameraPosition
    }
}
