package com.obvalin.mapfiles

internal class MapStateListener3(private val listener: MapStateListener) : Runnable {
    override fun run() {
        // Snapshot that MapStateListener4 compares against to detect that the camera stopped.
        listener.lastCameraPosition = listener.map.cameraPosition
    }
}
